// Stand-in for the InMobi SDK's InMobiInterstitial: only the members this project calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    /** The reward reported when a shown ad completes. */
    private static final String REWARD_NAME = "coins";
    private static final String REWARD_VALUE = "1";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private String contentUrl;
    private String keywords;
    private AdMetaInfo metaInfo;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Answers on the main thread: fails when the SDK is not initialised or the placement ID is
     * not positive, loads otherwise.
     */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InMobiAdRequestStatus failure = InMobiAdRequestStatus.checkRequest(placementId);
                if (failure != null) {
                    ready = false;
                    listener.onAdLoadFailed(InMobiInterstitial.this, failure);
                } else {
                    metaInfo = new AdMetaInfo("creative-" + placementId);
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiInterstitial.this, metaInfo);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad: displayed, rewards unlocked, then dismissed right after. */
    public void show() {
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdDisplayFailed(InMobiInterstitial.this);
                }
            });
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(InMobiInterstitial.this, metaInfo);
                Map<Object, Object> rewards = new HashMap<>();
                rewards.put("name", REWARD_NAME);
                rewards.put("value", REWARD_VALUE);
                // Rewards unlock on every show here; the real SDK sends them only for rewarded
                // placements, after the user completes the ad.
                listener.onRewardsUnlocked(InMobiInterstitial.this, rewards);
            }
        });
        // Dismissal follows at once because nothing is displayed; the real ad stays up until the
        // user closes it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
    }
}
