// Stand-in for AppLovin MAX's MaxRewardedAdListener: only the members this project calls.
package com.applovin.mediation;

/** Reports a MAX rewarded ad's load, display, reward and interactions. */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
