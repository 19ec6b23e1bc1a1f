// Stand-in for Google Mobile Ads' AppOpenAd: only the members this project calls.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * An app-open ad. load answers on the main looper: a missing context or ad unit id fails,
 * otherwise it loads. show reports shown and impression, then dismissed; a second show or a show
 * without an activity fails to show.
 */
public final class AppOpenAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Answers an AppOpenAd.load. */
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = ResponseInfo.forAdUnit(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, AppOpenAdLoadCallback loadCallback) {
        // Answers at once with no network request, unlike the real SDK; any context, non-blank ad
        // unit id and non-null request succeed.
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
                loadCallback.onAdLoaded(new AppOpenAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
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

    public void show(Activity activity) {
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
                // The real SDK calls dismissed only when the user closes the ad; here all three
                // events fire in one step.
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
