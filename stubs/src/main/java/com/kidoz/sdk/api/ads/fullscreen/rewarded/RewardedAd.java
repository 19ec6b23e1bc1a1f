// Stand-in for the Kidoz SDK's RewardedAd: only the members this project calls.
package com.kidoz.sdk.api.ads.fullscreen.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kidoz.sdk.api.Kidoz;
import com.kidoz.sdk.api.general.KidozError;

public class RewardedAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final RewardedAdCallback callback;
    private volatile boolean loaded = true;

    private RewardedAd(RewardedAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Once the SDK is initialised this stub always reports a loaded ad without any request, unlike
     * the Kidoz SDK, which requests an ad from its servers.
     */
    public static void load(Context context, final RewardedAdCallback callback) {
        MAIN.post(() -> {
            if (callback == null) return;
            if (!Kidoz.isInitialised()) {
                callback.onAdFailedToLoad(new KidozError(KidozError.SDK_NOT_INITIALIZED, "Kidoz SDK is not initialized"));
            } else {
                callback.onAdLoaded(new RewardedAd(callback));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad once: reports it shown, its impression, the reward, then closed. */
    public void show() {
        final boolean wasLoaded = loaded;
        loaded = false;
        MAIN.post(() -> {
            if (!wasLoaded) {
                callback.onAdFailedToShow(new KidozError(KidozError.NO_AD_LOADED, "The ad was already shown"));
                return;
            }
            callback.onAdShown(this);
            callback.onAdImpression();
            callback.onRewardReceived();
            callback.onAdClosed(this);
        });
    }
}
