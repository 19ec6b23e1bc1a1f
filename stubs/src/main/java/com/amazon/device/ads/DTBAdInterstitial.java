// Stand-in for the Amazon Publisher Services SDK's DTBAdInterstitial: only the members this project calls.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class DTBAdInterstitial {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DTBAdInterstitialListener listener;
    private final View adView;
    private boolean loaded;

    public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) {
        this.listener = listener;
        this.adView = new FrameLayout(activity);
    }

    /** Renders the bid on the main thread: empty bid info fails, anything else loads. */
    public void fetchAd(final String bidInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = bidInfo != null && !bidInfo.trim().isEmpty();
                if (loaded) {
                    listener.onAdLoaded(adView);
                } else {
                    listener.onAdFailed(adView);
                }
            }
        });
    }

    /** Shows the loaded ad: opened, impression, then closed right after. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // No view is ever shown here; the real SDK opens a fullscreen ad and reports
                // closed only when the user dismisses it.
                listener.onAdOpen(adView);
                listener.onImpressionFired(adView);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed(adView);
            }
        });
    }
}
