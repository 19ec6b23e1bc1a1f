// Stand-in for the Kidoz SDK's InterstitialAdCallback: only the members this project calls.
package com.kidoz.sdk.api.ads.fullscreen.interstitial;

import com.kidoz.sdk.api.general.KidozError;

public interface InterstitialAdCallback {
    void onAdLoaded(InterstitialAd ad);

    void onAdFailedToLoad(KidozError error);

    default void onAdShown(InterstitialAd ad) {
    }

    default void onAdFailedToShow(KidozError error) {
    }

    default void onAdImpression() {
    }

    default void onAdClosed(InterstitialAd ad) {
    }
}
