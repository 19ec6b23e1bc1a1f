// Part of the Meta Audience Network stand-in: load logic its ad classes share; no project file calls it.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads one ad and reports through its listener on the main looper. A null or empty placement id
 * fails with NO_FILL, a non-null but empty bid payload with INTERNAL_ERROR, a load of a destroyed ad
 * does nothing; anything else loads.
 */
final class AdLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Ad ad;
    private final String placementId;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    AdLoader(Ad ad, String placementId) {
        this.ad = ad;
        this.placementId = placementId;
    }

    boolean isLoaded() {
        return loaded;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void destroy() {
        destroyed = true;
        loaded = false;
    }

    /** Marks the loaded ad as used; true if it was loaded. */
    boolean consume() {
        boolean was = loaded;
        loaded = false;
        return was;
    }

    void post(Runnable runnable) {
        main.post(() -> {
            if (!destroyed) {
                runnable.run();
            }
        });
    }

    void load(final AdListener listener, final String bid, final Runnable afterLoaded) {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) {
                    listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: placement id is empty"));
                }
                return;
            }
            if (bid != null && bid.isEmpty()) {
                if (listener != null) {
                    listener.onError(ad, new AdError(AdError.INTERNAL_ERROR_CODE, "Bid payload is empty"));
                }
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            if (afterLoaded != null) {
                afterLoaded.run();
            }
        });
    }
}
