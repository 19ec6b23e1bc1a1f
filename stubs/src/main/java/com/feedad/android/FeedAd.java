// Stand-in for the FeedAd SDK's FeedAd entry point: only the members this project calls.
package com.feedad.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedAd {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<FeedAdListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Map<String, Boolean> REQUESTING = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> ACTIVE = new ConcurrentHashMap<>();
    private static volatile String clientToken;
    private static volatile FeedAdSdkOptions options;
    private static volatile FeedAdConfig config;

    /** Accepts any non-empty client token. */
    public static void init(Context context, String clientToken, FeedAdSdkOptions options) {
        if (context != null && clientToken != null && !clientToken.isEmpty()) {
            FeedAd.clientToken = clientToken;
            FeedAd.options = options;
        }
    }

    public static void setConfig(FeedAdConfig config) {
        FeedAd.config = config;
    }

    public static void addListener(FeedAdListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void removeListener(FeedAdListener listener) {
        LISTENERS.remove(listener);
    }

    public static boolean isActive(String placementId) {
        return placementId != null && ACTIVE.containsKey(placementId);
    }

    public static boolean isRequesting(String placementId) {
        return placementId != null && REQUESTING.containsKey(placementId);
    }

    public static boolean canRequestAd(String placementId) {
        return clientToken != null && !isRequesting(placementId);
    }

    /** Requests the ad of a feed placement; every added listener hears the outcome. */
    public static void requestAd(final String placementId, AdRequestOptions options) {
        final FeedAdError error = errorFor(placementId);
        if (error == null) REQUESTING.put(placementId, Boolean.TRUE);
        // No request is made here: once init has stored a token, any non-empty placement loads on
        // the next main-looper turn, where the real SDK fetches an ad and can fail.
        MAIN.post(() -> {
            if (error != null) {
                for (FeedAdListener l : LISTENERS) l.onError(placementId, error);
                return;
            }
            REQUESTING.remove(placementId);
            ACTIVE.put(placementId, Boolean.TRUE);
            for (FeedAdListener l : LISTENERS) l.onAdLoaded(placementId);
        });
    }

    public static InterstitialAd requestInterstitialAd(Context context, final String placementId,
                                                       final InterstitialAdRequestListener listener,
                                                       AdRequestOptions options) {
        final InterstitialAd request = new InterstitialAd();
        final FeedAdError error = errorFor(placementId);
        MAIN.post(() -> {
            if (request.isCanceled() || listener == null) return;
            if (error != null) {
                listener.onError(error);
            } else {
                // A presenter is handed over without fetching anything, unlike the real SDK.
                listener.onAdLoaded(new InterstitialAdPresenter(placementId));
            }
        });
        return request;
    }

    static void notifyOpened(String placementId) {
        for (FeedAdListener l : LISTENERS) l.onOpened(placementId);
    }

    private static FeedAdError errorFor(String placementId) {
        if (clientToken == null) return new FeedAdError(FeedAdError.NOT_INITIALIZED, "The SDK is not initialized");
        if (placementId == null || placementId.isEmpty()) {
            return new FeedAdError(FeedAdError.INVALID_PLACEMENT, "Invalid placement id");
        }
        return null;
    }
}
