// Stand-in for the Verve HyBid SDK's PNInterstitialAd: only the members this project calls.
package net.pubnative.lite.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PNInterstitialAd {
    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialDismissed();

        void onInterstitialClick();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private Listener listener;
    private boolean ready;
    private String creativeId;

    public PNInterstitialAd(Activity activity, String zoneId, Listener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** Answers on the main thread: an empty zone ID fails, anything else loads. */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener current = listener;
                if (current == null) {
                    return;
                }
                if (zoneId == null || zoneId.trim().isEmpty()) {
                    ready = false;
                    current.onInterstitialLoadFailed(new IllegalArgumentException("Invalid zone ID: " + zoneId));
                } else {
                    creativeId = "creative-" + zoneId;
                    ready = true;
                    current.onInterstitialLoaded();
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad: impression, then dismissed right after. */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener current = listener;
                if (current != null) {
                    current.onInterstitialImpression();
                }
            }
        });
        // The dismiss is posted right after the impression, with no screen shown, unlike the HyBid
        // SDK, where the ad opens full screen and is dismissed only when the user closes it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener current = listener;
                if (current != null) {
                    current.onInterstitialDismissed();
                }
            }
        });
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void destroy() {
        ready = false;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
