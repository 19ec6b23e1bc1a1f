// Stand-in for the Kidoz SDK's RewardedAdCallback: only the members this project calls.
package com.kidoz.sdk.api.ads.fullscreen.rewarded;

import com.kidoz.sdk.api.general.KidozError;

public interface RewardedAdCallback {
    void onAdLoaded(RewardedAd ad);

    void onAdFailedToLoad(KidozError error);

    default void onAdShown(RewardedAd ad) {
    }

    default void onAdFailedToShow(KidozError error) {
    }

    default void onAdImpression() {
    }

    default void onRewardReceived() {
    }

    default void onAdClosed(RewardedAd ad) {
    }
}
