// Stand-in for Google Mobile Ads' InterstitialAd: only the members this project calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * An interstitial. load answers on the main looper: a missing ad unit id fails, otherwise it
 * loads. show reports shown, impression and its paid event, then dismissed, as the stand-in has
 * no screen of its own to close; a second show or a show without an activity fails to show.
 */
public class InterstitialAd {
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * What a shown ad earns, a precise value in micros of the currency: the value a test sets here,
     * else one derived from the ad unit id, 0.01 * (1 + h % 1000) with h the id's hash.
     */
    public static Long paidValueMicros;
    public static String paidCurrencyCode = "USD";

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = ResponseInfo.forAdUnit(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        // Answers with no network request, unlike the real SDK, so checkLoad alone decides between
        // loaded and failed.
        MAIN.post(() -> {
            String error = checkLoad(context, adUnitId, adRequest);
            if (error != null) {
                loadCallback.onAdFailedToLoad(loadError(error));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    /** Null when the load can go ahead, else why it cannot. */
    protected static String checkLoad(Context context, String adUnitId, AdRequest adRequest) {
        if (context == null) {
            return "The context is null.";
        }
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return "The ad unit id is missing or empty.";
        }
        if (adRequest == null) {
            return "The ad request is null.";
        }
        return null;
    }

    protected static LoadAdError loadError(String message) {
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message, AdRequest.ERROR_DOMAIN, null);
    }

    /** The paid event of a shown ad of this ad unit (see paidValueMicros). */
    public static AdValue paidValue(String adUnitId) {
        // floorMod keeps the step in 0..999 for a negative hash too: h = -1 gives 10,000 * 1000 =
        // 10,000,000 micros.
        long micros = paidValueMicros != null ? paidValueMicros : 10_000L * (1 + Math.floorMod(adUnitId.hashCode(), 1000));
        return new AdValue(AdValue.PrecisionType.PRECISE, paidCurrencyCode, micros);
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
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(paidValue(adUnitId));
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
