// Stand-in for AppLovin MAX's MaxRewardedAd: only the members this project calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A MAX rewarded ad, one instance per ad unit id. loadAd answers the listener on the main looper: an
 * empty or null ad unit id fails with NO_FILL, otherwise the ad loads and isReady() turns true.
 * showAd of a ready ad reports displayed, the reward (REWARD_LABEL, and an amount derived from the
 * ad unit id, 1 + h % 100 with h its hash), hidden; without one it reports a display failure.
 */
public class MaxRewardedAd {
    /** The label the reward is given with. */
    public static final String REWARD_LABEL = "coins";

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private volatile MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The sdk and activity are ignored here; only the unit id picks the instance.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        main.post(() -> {
            MaxRewardedAdListener l = listener;
            if (l == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                l.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill: ad unit id is empty"));
                return;
            }
            loadedAd = new MaxAd(adUnitId, MaxAdFormat.REWARDED, adUnitId + "-creative");
            l.onAdLoaded(loadedAd);
        });
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        main.post(() -> {
            MaxRewardedAdListener l = listener;
            if (l == null) {
                return;
            }
            if (ad == null) {
                l.onAdDisplayFailed(new MaxAd(adUnitId, MaxAdFormat.REWARDED, null), new MaxError(MaxError.NOT_READY, "Ad is not ready"));
                return;
            }
            l.onAdDisplayed(ad);
            // The reward is granted at once, with an amount made from the unit id's hash (a hash
            // of 250 gives 1 + 50 = 51), whereas the real SDK grants the ad unit's reward after
            // the ad is watched.
            l.onUserRewarded(ad, new MaxReward(REWARD_LABEL, 1 + Math.floorMod(adUnitId.hashCode(), 100)));
            l.onAdHidden(ad);
        });
    }

    /** Drops the loaded ad and the listener; getInstance then gives a fresh instance. */
    public void destroy() {
        synchronized (MaxRewardedAd.class) {
            if (instances.get(adUnitId) == this) {
                instances.remove(adUnitId);
            }
        }
        loadedAd = null;
        listener = null;
    }
}
