// Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog: only the members this project calls.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * Shows a loaded fullscreen ad: showAndRender reports displayed and then hidden to the display
 * listener, on the main looper.
 */
public class AppLovinInterstitialAdDialog {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    AppLovinInterstitialAdDialog() {}

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        if (ad == null) {
            return;
        }
        // Nothing is displayed and clicks never fire here; the real dialog shows the ad until the
        // user closes it.
        main.post(() -> {
            AppLovinAdDisplayListener l = displayListener;
            if (l != null) {
                l.adDisplayed(ad);
                l.adHidden(ad);
            }
        });
    }
}
