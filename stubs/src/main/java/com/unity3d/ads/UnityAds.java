// Stand-in for the Unity Ads SDK's UnityAds: only the members this project calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Initialises with a game id, loads placements and shows loaded ones. Every answer is posted on the
 * main looper. An empty or null placement id fails to load; a placement that was not loaded fails to
 * show.
 */
public final class UnityAds {

    /** Why a load failed. */
    public enum UnityAdsLoadError {
        INITIALIZE_FAILED,
        INTERNAL_ERROR,
        INVALID_ARGUMENT,
        NO_FILL,
        TIMEOUT
    }

    /** Why a show failed. */
    public enum UnityAdsShowError {
        NOT_INITIALIZED,
        NOT_READY,
        VIDEO_PLAYER_ERROR,
        INVALID_ARGUMENT,
        NO_CONNECTION,
        ALREADY_SHOWING,
        INTERNAL_ERROR
    }

    /** How a shown ad ended. */
    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> loadedPlacements = new HashSet<>();
    private static String gameId;
    private static boolean debugMode;

    private UnityAds() {}

    /** Initialises the SDK for gameId; an empty game id leaves it uninitialised. */
    public static synchronized void initialize(Context context, String gameId) {
        // Takes effect at once and contacts no server, so isInitialized is true straight after
        // this call, while the real SDK initialises asynchronously.
        if (gameId != null && !gameId.isEmpty()) {
            UnityAds.gameId = gameId;
        }
    }

    public static synchronized boolean isInitialized() {
        return gameId != null;
    }

    public static void setDebugMode(boolean debugMode) {
        UnityAds.debugMode = debugMode;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    /**
     * Loads placementId and answers through listener: failed with INITIALIZE_FAILED before
     * initialize, with INVALID_ARGUMENT for an empty or null placement id, otherwise loaded.
     */
    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        final boolean initialized = isInitialized();
        MAIN.post(() -> {
            if (!initialized) {
                if (listener != null) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
                }
            } else if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Placement id is empty");
                }
            } else {
                synchronized (UnityAds.class) {
                    loadedPlacements.add(placementId);
                }
                if (listener != null) {
                    listener.onUnityAdsAdLoaded(placementId);
                }
            }
        });
    }

    /**
     * Shows a loaded placement: start, then complete with COMPLETED. The placement has to be loaded
     * again before the next show. A placement that is not loaded answers with a NOT_READY failure.
     */
    public static void show(Activity activity, final String placementId, final IUnityAdsShowListener listener) {
        final boolean ready;
        synchronized (UnityAds.class) {
            ready = placementId != null && loadedPlacements.remove(placementId);
        }
        MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (!ready) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
                return;
            }
            // Start and COMPLETED follow each other at once, with no ad played, no click and no
            // SKIPPED outcome, unlike the real SDK, which shows a fullscreen ad first.
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
