// Stand-in for Google Mobile Ads' RewardedAd: only the members this project calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * A rewarded ad. load answers on the main looper: a missing context or ad unit id fails, otherwise
 * it loads. show reports shown, impression and its paid event (the interstitial stand-in's paid
 * value for the ad unit), then the reward (see getRewardItem), then dismissed; a second show or a
 * show without an activity fails to show.
 */
public final class RewardedAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The reward a watched ad grants: rewardType, and the amount a test sets here, else one derived
     * from the ad unit id, 1 + h % 100 with h the id's hash.
     */
    public static String rewardType = "coins";
    public static Integer rewardAmount;
    /** The ad of the last successful load, or null before one. */
    public static RewardedAd lastLoaded;

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private ServerSideVerificationOptions serverSideVerificationOptions;
    private boolean shown;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = ResponseInfo.forAdUnit(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        MAIN.post(() -> {
            String error = null;
            if (context == null) {
                error = "The context is null.";
            } else if (adUnitId == null || adUnitId.trim().isEmpty()) {
                error = "The ad unit id is missing or empty.";
            } else if (adRequest == null) {
                error = "The ad request is null.";
            }
            if (error != null) {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, error, AdRequest.ERROR_DOMAIN, null));
            } else {
                lastLoaded = new RewardedAd(adUnitId);
                loadCallback.onAdLoaded(lastLoaded);
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public RewardItem getRewardItem() {
        final String type = rewardType;
        // The real SDK takes the amount from the ad unit's reward settings; here floorMod keeps it
        // in 1..100 even for a negative hash, e.g. a hash of -7 gives 93 and so the amount 94.
        final int amount = rewardAmount != null ? rewardAmount : 1 + Math.floorMod(adUnitId.hashCode(), 100);
        return new RewardItem() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public int getAmount() {
                return amount;
            }
        };
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return serverSideVerificationOptions;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.serverSideVerificationOptions = options;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        MAIN.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", AdRequest.ERROR_DOMAIN));
                }
                return;
            }
            if (activity == null) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(3, "No activity to show the ad in.", AdRequest.ERROR_DOMAIN));
                }
                return;
            }
            shown = true;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(InterstitialAd.paidValue(adUnitId));
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(getRewardItem());
            }
            // Dismissal follows at once, in the same posted task, with no user action; the real
            // SDK reports it only when the user closes the ad.
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
