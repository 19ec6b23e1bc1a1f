// Stand-in for the Gravite RTB SDK's RTBRewardedVideoDelegate: only the members this project calls.
package com.rtb.sdk;

public interface RTBRewardedVideoDelegate {
    void rewardedVideoAdDidReceiveAd(RTBRewardedVideoAd rewardedVideoAd, RTBBidInfo bidInfo, String networkName);

    void rewardedVideoAdDidFailToReceiveAd(RTBRewardedVideoAd rewardedVideoAd, String errorMessage, String networkName);

    void rewardedVideoAdDidPauseForAd(RTBRewardedVideoAd rewardedVideoAd, String networkName);

    void rewardedVideoAdDidResumeAfterAd(RTBRewardedVideoAd rewardedVideoAd, String networkName);

    void rewardedVideoAdDidRecordClick(RTBRewardedVideoAd rewardedVideoAd, String networkName);

    void rewardedVideoAdDidReceiveReward(RTBRewardedVideoAd rewardedVideoAd, String networkName);
}
