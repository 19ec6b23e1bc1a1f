// Stand-in for the Smaato SDK's RewardedInterstitialAd: only the members this project calls.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

public class RewardedInterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adSpaceId;
    private final EventListener listener;
    private boolean shown;

    RewardedInterstitialAd(String adSpaceId, EventListener listener) {
        this.adSpaceId = adSpaceId;
        this.listener = listener;
    }

    public String getCreativeId() {
        return "creative-" + adSpaceId;
    }

    /** Shows the ad once: started, reward, then closed right after; a second show is an error. */
    public void showAd() {
        if (shown) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdError(RewardedInterstitialAd.this, RewardedError.AD_UNLOADED);
                }
            });
            return;
        }
        // This stub plays nothing and reports started, reward and closed at once, while Smaato's
        // SDK grants the reward only after the video has played.
        shown = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdStarted(RewardedInterstitialAd.this);
                listener.onAdReward(RewardedInterstitialAd.this);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed(RewardedInterstitialAd.this);
            }
        });
    }
}
