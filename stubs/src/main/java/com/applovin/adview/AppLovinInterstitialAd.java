// Stand-in for the AppLovin SDK's AppLovinInterstitialAd: only the members this project calls.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/** Makes the dialogs fullscreen ads are shown in. */
public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {}

    /**
     * The sdk and context are ignored here.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
