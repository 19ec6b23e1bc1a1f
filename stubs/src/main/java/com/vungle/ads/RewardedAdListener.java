// Stand-in for the Vungle SDK's RewardedAdListener: only the members this project calls.
package com.vungle.ads;

/** Reports a rewarded ad's load, play and reward. */
public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
