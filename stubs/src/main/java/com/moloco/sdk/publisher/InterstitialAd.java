// Stand-in for the Moloco SDK's InterstitialAd: only the members this project calls.
package com.moloco.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

/**
 * A fullscreen ad. {@link #load} succeeds for a non-empty bid response. It has no screen:
 * {@link #show} reports it shown and then hidden; each load can be shown once.
 */
public class InterstitialAd implements AdLoad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MolocoAd ad;
    private boolean loaded;
    private boolean destroyed;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.ad = new MolocoAd(adUnitId);
    }

    @Override
    public void load(String bidResponse, AdLoad.Listener listener) {
        main.post(() -> {
            if (destroyed) {
                if (listener != null) {
                    listener.onAdLoadFailed(new MolocoAdError(adUnitId, MolocoAdError.ErrorType.AD_LOAD_FAILED, "Ad was destroyed"));
                }
            } else if (bidResponse == null || bidResponse.trim().isEmpty()) {
                if (listener != null) {
                    listener.onAdLoadFailed(new MolocoAdError(adUnitId, MolocoAdError.ErrorType.AD_LOAD_FAILED, "Empty bid response"));
                }
            } else {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoadSuccess(ad);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded && !destroyed;
    }

    public void show(InterstitialAdShowListener listener) {
        final boolean ready = isLoaded();
        loaded = false;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!ready) {
                listener.onAdShowFailed(new MolocoAdError(adUnitId, MolocoAdError.ErrorType.AD_SHOW_ERROR, "Ad is not loaded"));
                return;
            }
            listener.onAdShowSuccess(ad);
            main.post(() -> listener.onAdHidden(ad));
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
