// Stand-in for the Ogury SDK's OguryInterstitialAdListener: only the members this project calls.
package com.ogury.ad;

public interface OguryInterstitialAdListener {
    void onAdLoaded(OguryInterstitialAd ad);

    void onAdError(OguryInterstitialAd ad, OguryAdError error);

    default void onAdClicked(OguryInterstitialAd ad) {
    }

    default void onAdImpression(OguryInterstitialAd ad) {
    }

    default void onAdClosed(OguryInterstitialAd ad) {
    }
}
