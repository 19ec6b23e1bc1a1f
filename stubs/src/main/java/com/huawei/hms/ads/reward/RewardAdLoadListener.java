// Stand-in for the Huawei Ads SDK's RewardAdLoadListener: only the members this project calls.
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {

    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
