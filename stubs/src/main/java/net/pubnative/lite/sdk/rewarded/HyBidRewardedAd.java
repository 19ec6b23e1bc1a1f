// Stand-in for the Verve HyBid SDK's HyBidRewardedAd: only the members this project calls.
package net.pubnative.lite.sdk.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HyBidRewardedAd {
    public interface Listener {
        void onRewardedLoaded();

        void onRewardedLoadFailed(Throwable error);

        void onRewardedOpened();

        void onRewardedClosed();

        void onRewardedClick();

        void onReward();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private Listener listener;
    private boolean ready;
    private String creativeId;

    public HyBidRewardedAd(Activity activity, String zoneId, Listener listener) {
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
                    current.onRewardedLoadFailed(new IllegalArgumentException("Invalid zone ID: " + zoneId));
                } else {
                    creativeId = "creative-" + zoneId;
                    ready = true;
                    current.onRewardedLoaded();
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad: opened, reward, then closed right after. */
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
                    current.onRewardedOpened();
                    current.onReward();
                }
            }
        });
        // Opened, reward and closed all come at once with nothing shown; in the HyBid SDK the
        // reward and close follow the user watching and closing the ad.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener current = listener;
                if (current != null) {
                    current.onRewardedClosed();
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
