// Stand-in for Google Mobile Ads' MediationRewardedAdCallback: only the members this project calls.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

/** Events an adapter reports for a loaded rewarded ad. */
public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError adError);

    void onVideoStart();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem rewardItem);

    /** The reward without details, as the rewarded ad's configured reward. */
    void onUserEarnedReward();
}
