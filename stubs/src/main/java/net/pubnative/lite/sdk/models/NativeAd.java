// Stand-in for the Verve HyBid SDK's NativeAd: only the members this project calls.
package net.pubnative.lite.sdk.models;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd {
    public interface Listener {
        void onAdImpression(NativeAd ad, View view);

        void onAdClick(NativeAd ad, View view);
    }

    private final String zoneId;
    private View trackedView;
    private View clickableView;

    public NativeAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getCreativeId() {
        return "creative-" + zoneId;
    }

    public String getTitle() {
        return "Native ad " + zoneId;
    }

    public String getDescription() {
        return "Description of native ad " + zoneId;
    }

    public String getCallToActionText() {
        return "Open";
    }

    public String getBannerUrl() {
        return "https://example.invalid/" + zoneId + "/banner.png";
    }

    public String getIconUrl() {
        return "https://example.invalid/" + zoneId + "/icon.png";
    }

    /**
     * Reports an impression once tracking starts, and a click whenever the clickable view (or the
     * tracked view, when there is none) is clicked.
     */
    public void startTracking(final View view, View clickableView, final Listener listener) {
        stopTracking();
        if (view == null || listener == null) {
            return;
        }
        trackedView = view;
        this.clickableView = clickableView != null ? clickableView : view;
        this.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(NativeAd.this, view);
            }
        });
        // The impression comes on the next main-loop pass whether or not the view is on screen;
        // the HyBid SDK waits until the view is visible.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (trackedView == view) {
                    listener.onAdImpression(NativeAd.this, view);
                }
            }
        });
    }

    public void stopTracking() {
        if (clickableView != null) {
            clickableView.setOnClickListener(null);
        }
        clickableView = null;
        trackedView = null;
    }
}
