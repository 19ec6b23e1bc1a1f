// Stand-in for the Huawei Ads SDK's RewardAd: only the members this project calls.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public class RewardAd {

    /** The name of the reward a watched video grants; its amount is derived from the ad id. */
    private static final String REWARD_NAME = "coins";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adId;
    private volatile boolean loaded;
    private boolean destroyed;
    private boolean paused;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    public void loadAd(AdParam adParam, final RewardAdLoadListener listener) {
        final int errorCode = AdParam.loadErrorCode(adId);
        loaded = false;
        mainHandler.post(() -> {
            if (destroyed || listener == null) return;
            if (errorCode >= 0) {
                listener.onRewardAdFailedToLoad(errorCode);
                return;
            }
            loaded = true;
            listener.onRewardedLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded video: reports it opened, the reward, then closed. */
    public void show(Activity activity, final RewardAdStatusListener listener) {
        final boolean wasLoaded = loaded && !destroyed;
        loaded = false;
        mainHandler.post(() -> {
            if (listener == null) return;
            if (!wasLoaded) {
                listener.onRewardAdFailedToShow(AdParam.ErrorCode.NO_AD);
                return;
            }
            listener.onRewardAdOpened();
            // No video plays; the reward's name is fixed and its amount, 1 to 100, comes from the
            // ad id's hash rather than the reward set for the ad unit.
            listener.onRewarded(new Reward(REWARD_NAME, 1 + Math.floorMod(adId.hashCode(), 100)));
            listener.onRewardAdClosed();
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
