// Stand-in for the Vungle SDK's RewardedAd: only the members this project calls.
package com.vungle.ads;

import android.content.Context;

/**
 * A rewarded fullscreen ad for one placement; see BaseAd for how load and play answer. Playing
 * reports the reward between impression and end.
 */
public class RewardedAd extends BaseAd {
    private RewardedAdListener adListener;
    private String userId;

    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        // adConfig is ignored here, while the real ad applies its options.
        super(context, placementId);
    }

    public RewardedAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(RewardedAdListener adListener) {
        this.adListener = adListener;
    }

    /** The user id sent along for server-side reward verification. */
    public void setUserId(String userId) {
        // Only stored in this stub and never sent anywhere, so no server-side verification takes
        // place.
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void play() {
        playAd();
    }

    @Override
    void onRewardPoint(BaseAdListener listener) {
        ((RewardedAdListener) listener).onAdRewarded(this);
    }

    @Override
    BaseAdListener currentListener() {
        return adListener;
    }
}
