// Stand-in for the Ogury SDK's OguryRewardedAdListener: only the members this project calls.
package com.ogury.ad;

public interface OguryRewardedAdListener {
    void onAdLoaded(OguryRewardedAd ad);

    void onAdError(OguryRewardedAd ad, OguryAdError error);

    default void onAdClicked(OguryRewardedAd ad) {
    }

    default void onAdImpression(OguryRewardedAd ad) {
    }

    default void onAdRewarded(OguryRewardedAd ad, OguryReward reward) {
    }

    default void onAdClosed(OguryRewardedAd ad) {
    }
}
