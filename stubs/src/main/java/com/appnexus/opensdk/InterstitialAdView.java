// Stand-in for the Xandr (AppNexus) SDK's InterstitialAdView: only the members this project calls.
package com.appnexus.opensdk;

import android.content.Context;

public class InterstitialAdView extends AdView {
    private int closeButtonDelay;

    public InterstitialAdView(Context context) {
        super(context);
    }

    public int getCloseButtonDelay() {
        return closeButtonDelay;
    }

    public void setCloseButtonDelay(int closeButtonDelay) {
        this.closeButtonDelay = closeButtonDelay;
    }

    @Override
    int[] responseSize() {
        return new int[] {getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels};
    }

    public boolean isReady() {
        return loaded && !destroyed;
    }

    /** Shows the loaded ad: impression, then closed (reported as collapsed) right after. */
    public boolean show() {
        // No ad is displayed here, while the real InterstitialAdView opens the ad fullscreen in
        // its own activity and reports the collapse when the user closes it.
        return showAndCloseAfter(0);
    }

    /** Like show(), but the close is reported after the given number of seconds. */
    public boolean showWithAutoDismissDelay(int delaySeconds) {
        return showAndCloseAfter(Math.max(0, delaySeconds) * 1000L);
    }

    private boolean showAndCloseAfter(long closeDelayMillis) {
        if (!isReady()) {
            return false;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = getAdListener();
                if (listener != null && !destroyed) {
                    listener.onAdImpression(InterstitialAdView.this);
                }
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdListener listener = getAdListener();
                if (listener != null && !destroyed) {
                    listener.onAdCollapsed(InterstitialAdView.this);
                }
            }
        }, closeDelayMillis);
        return true;
    }
}
