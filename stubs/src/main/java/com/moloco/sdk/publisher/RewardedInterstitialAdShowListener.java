// Stand-in for the Moloco SDK's RewardedInterstitialAdShowListener: only the members this project calls.
package com.moloco.sdk.publisher;

public interface RewardedInterstitialAdShowListener extends InterstitialAdShowListener {
    void onRewardedVideoStarted(MolocoAd molocoAd);

    void onRewardedVideoCompleted(MolocoAd molocoAd);

    void onUserRewarded(MolocoAd molocoAd);
}
