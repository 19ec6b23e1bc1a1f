// Stand-in for the Ogury SDK's OguryRewardedAd: only the members this project calls.
package com.ogury.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OguryRewardedAd {

    /** The reward this stand-in grants when the ad has been watched. */
    private static final String REWARD_NAME = "coins";
    private static final String REWARD_VALUE = "1";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private OguryRewardedAdListener listener;
    private volatile boolean loaded;

    public OguryRewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(OguryRewardedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final OguryAdError error = OguryAdError.forLoad(adUnitId);
        loaded = false;
        mainHandler.post(() -> {
            OguryRewardedAdListener l = listener;
            if (error != null) {
                if (l != null) l.onAdError(this, error);
                return;
            }
            loaded = true;
            if (l != null) l.onAdLoaded(this);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: reports the impression, the reward, then the close. */
    public void show() {
        final boolean wasLoaded = loaded;
        loaded = false;
        mainHandler.post(() -> {
            OguryRewardedAdListener l = listener;
            if (l == null) return;
            if (!wasLoaded) {
                l.onAdError(this, new OguryAdError(OguryAdError.NO_AD_LOADED, "No ad loaded"));
                return;
            }
            // Nothing is displayed, so the reward and the close follow at once; the Ogury SDK
            // grants the reward only after the user has watched the ad.
            l.onAdImpression(this);
            l.onAdRewarded(this, new OguryReward(REWARD_NAME, REWARD_VALUE));
            l.onAdClosed(this);
        });
    }
}
