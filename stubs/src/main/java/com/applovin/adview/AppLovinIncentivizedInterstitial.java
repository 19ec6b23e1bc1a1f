// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial: only the members this project calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A rewarded ad, for a zone or zone-less. preload loads it through AppLovinSdk's ad service (an
 * empty zone id fails). show of a preloaded ad reports, on the main looper: displayed, video began,
 * video ended, reward verified (REWARD_CURRENCY, and an amount derived from the zone id, 1 + h % 100
 * with h its hash; 1 zone-less), hidden. show without a
 * preloaded ad reports nothing.
 */
public class AppLovinIncentivizedInterstitial {
    /** The currency name the reward is verified with. */
    public static final String REWARD_CURRENCY = "coins";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private final AppLovinSdk sdk;
    private volatile AppLovinAd preloadedAd;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId == null ? "" : zoneId, sdk);
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean isAdReadyToDisplay() {
        return preloadedAd != null;
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener wrapped = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                preloadedAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        };
        if (zoneId == null) {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, wrapped);
        } else {
            sdk.getAdService().loadNextAdForZoneId(zoneId, wrapped);
        }
    }

    public void show(
            Context context,
            final AppLovinAdRewardListener rewardListener,
            final AppLovinAdVideoPlaybackListener videoPlaybackListener,
            final AppLovinAdDisplayListener displayListener,
            final AppLovinAdClickListener clickListener) {
        final AppLovinAd ad = preloadedAd;
        preloadedAd = null;
        if (ad == null) {
            return;
        }
        // Nothing is shown and the context is unused here: all callbacks run back to back in one
        // main-looper task, the video always ends at 100 percent and fully watched, and the reward
        // map is built locally, whereas the real SDK plays the ad and verifies the reward with its
        // server.
        main.post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
            if (videoPlaybackListener != null) {
                videoPlaybackListener.videoPlaybackBegan(ad);
                videoPlaybackListener.videoPlaybackEnded(ad, 100.0, true);
            }
            if (rewardListener != null) {
                Map<String, String> response = new HashMap<>();
                response.put("currency", REWARD_CURRENCY);
                response.put("amount", String.valueOf(1 + Math.floorMod(zoneId == null ? 0 : zoneId.hashCode(), 100)));
                rewardListener.userRewardVerified(ad, response);
            }
            if (displayListener != null) {
                displayListener.adHidden(ad);
            }
        });
    }
}
