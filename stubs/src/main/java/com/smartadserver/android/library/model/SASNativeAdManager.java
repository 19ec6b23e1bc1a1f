// Stand-in for the Smart AdServer SDK's SASNativeAdManager: only the members this project calls.
package com.smartadserver.android.library.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.util.SASConfiguration;

public class SASNativeAdManager {

    /** Told the outcome of loadNativeAd(). */
    public interface NativeAdListener {
        void onNativeAdLoaded(SASNativeAdElement nativeAdElement);

        void onNativeAdFailedToLoad(Exception e);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SASAdPlacement placement;
    private NativeAdListener nativeAdListener;
    private boolean destroyed;

    public SASNativeAdManager(Context context, SASAdPlacement placement) {
        this.placement = placement;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    public void loadNativeAd() {
        final String error = placement == null ? "No placement"
                : !SASConfiguration.getSharedInstance().isConfigured() ? "SDK not configured"
                : placement.validationError();
        mainHandler.post(() -> {
            NativeAdListener listener = nativeAdListener;
            if (destroyed || listener == null) return;
            if (error != null) {
                listener.onNativeAdFailedToLoad(new Exception(error));
                return;
            }
            // The Smart SDK fetches the native ad from its server, while this stub builds fixed
            // texts, no rating and URLs under the reserved invalid domain.
            String base = "https://ads.invalid/" + placement.getSiteId() + "/" + placement.getPageId() + "/" + placement.getFormatId();
            listener.onNativeAdLoaded(new SASNativeAdElement(
                    "Native ad " + placement.getPageId(),
                    "Native ad for format " + placement.getFormatId(),
                    "Open",
                    new SASNativeAdElement.ImageElement(base + "/cover.png"),
                    new SASNativeAdElement.ImageElement(base + "/icon.png"),
                    -1,
                    base + "/click"));
        });
    }

    public void onDestroy() {
        destroyed = true;
        nativeAdListener = null;
    }
}
