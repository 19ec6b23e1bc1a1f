// Stand-in for the Verve HyBid SDK's PNAdView: only the members this project calls.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class PNAdView extends HyBidAdView {
    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdImpression();

        void onAdClick();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean destroyed;

    public PNAdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Listener current = listener;
                if (current != null && creativeId != null) {
                    current.onAdClick();
                }
            }
        });
    }

    /**
     * Answers on the main thread: an empty zone ID fails, anything else loads and reports its
     * impression right after.
     */
    public void load(final String zoneId, final Listener listener) {
        this.listener = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (zoneId == null || zoneId.trim().isEmpty()) {
                    creativeId = null;
                    listener.onAdLoadFailed(new IllegalArgumentException("Invalid zone ID: " + zoneId));
                    return;
                }
                creativeId = "creative-" + zoneId;
                listener.onAdLoaded();
                // The impression follows the load at once, though the view may not be on screen;
                // the HyBid SDK reports it when the banner is shown.
                listener.onAdImpression();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
