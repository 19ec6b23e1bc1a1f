// Stand-in for the Display.io SDK's Ad: only the members this project calls.
package com.brandio.ads.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.listeners.AdEventListener;

public class Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String requestId;
    private AdEventListener eventListener;
    private boolean shown;
    private boolean closed;

    public Ad(String placementId, String requestId) {
        this.placementId = placementId;
        this.requestId = requestId;
    }

    /** Derived from the placement id: 0.01 * (1 + h % 1000) with h the id's hash. */
    public double getEcpm() {
        return (1 + Math.floorMod(placementId.hashCode(), 1000)) / 100.0;
    }

    /** The win-notice URL; this stand-in has none, as it makes no network calls. */
    public String getNurl() {
        return null;
    }

    public String getCreativeId() {
        // Built from the placement id here, while the SDK's ids come with the served ad.
        return "creative-" + placementId;
    }

    public String getCampaignId() {
        return "campaign-" + placementId;
    }

    public String getRequestId() {
        return requestId;
    }

    public AdEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Shows a fullscreen ad: reports it shown, started, completed, then closed. */
    public void showAd(Context context) {
        // The SDK displays a creative. This stub displays nothing and fires every event at once in
        // one posted task.
        final boolean canShow = !shown && !closed;
        shown = true;
        mainHandler.post(() -> {
            AdEventListener l = eventListener;
            if (l == null) return;
            if (!canShow) {
                l.onFailedToShow(this, new DIOError(DIOError.ALREADY_SHOWN, "The ad was already shown or closed"));
                return;
            }
            l.onShown(this);
            l.onAdStarted(this);
            l.onAdCompleted(this);
            closed = true;
            l.onClosed(this);
        });
    }

    /** Reports an inline ad shown once, when its container is bound to a view. */
    public void reportShownInView() {
        if (shown || closed) return;
        shown = true;
        mainHandler.post(() -> {
            AdEventListener l = eventListener;
            if (l != null && !closed) l.onShown(this);
        });
    }

    public void reportClicked() {
        AdEventListener l = eventListener;
        if (l != null && !closed) l.onClicked(this);
    }

    /** Releases the ad; it reports nothing more. */
    public void close() {
        closed = true;
        eventListener = null;
    }
}
