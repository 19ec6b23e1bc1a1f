// Stand-in for Google Mobile Ads' AdManagerInterstitialAd: only the members this project calls.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/** An Ad Manager interstitial; loads and shows like InterstitialAd. */
public class AdManagerInterstitialAd extends InterstitialAd {
    protected AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest, AdManagerInterstitialAdLoadCallback loadCallback) {
        // No network request, unlike the real SDK: every call that passes checkLoad loads.
        MAIN.post(() -> {
            String error = checkLoad(context, adUnitId, adRequest);
            if (error != null) {
                loadCallback.onAdFailedToLoad(loadError(error));
            } else {
                loadCallback.onAdLoaded(new AdManagerInterstitialAd(adUnitId));
            }
        });
    }
}
