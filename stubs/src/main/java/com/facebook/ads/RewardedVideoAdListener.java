// Stand-in for Meta Audience Network's RewardedVideoAdListener: only the members this project calls.
package com.facebook.ads;

/** Reports a rewarded video's load, completion (the reward) and close. */
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
