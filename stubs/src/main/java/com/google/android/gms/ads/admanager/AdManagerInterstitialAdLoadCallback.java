// Stand-in for Google Mobile Ads' AdManagerInterstitialAdLoadCallback: only the members this project calls.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/** Answers an AdManagerInterstitialAd.load. */
public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd adManagerInterstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
