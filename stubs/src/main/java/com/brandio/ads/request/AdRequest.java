// Stand-in for the Display.io SDK's AdRequest: only the members this project calls.
package com.brandio.ads.request;

import android.os.Handler;
import android.os.Looper;

import com.brandio.ads.Controller;
import com.brandio.ads.ads.Ad;
import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.listeners.AdRequestListener;
import com.brandio.ads.placements.Placement;

import java.util.UUID;

public class AdRequest {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Placement placement;
    private AdRequestListener listener;

    AdRequest(Placement placement) {
        this.placement = placement;
    }

    public void setAdRequestListener(AdRequestListener listener) {
        this.listener = listener;
    }

    /** Requests an ad for the placement; the listener hears the outcome on the main looper. */
    public void requestAd() {
        // Once initialised, this always fills with no network call, unlike the SDK, which can
        // answer with no ads.
        mainHandler.post(() -> {
            AdRequestListener l = listener;
            if (l == null) return;
            if (!Controller.getInstance().isInitialized()) {
                l.onFailedToLoad(new DIOError(DIOError.NOT_INITIALIZED, "The SDK is not initialized"));
                return;
            }
            if (placement == null) {
                l.onNoAds(new DIOError(DIOError.NO_AD, "No placement"));
                return;
            }
            Ad ad = new Ad(placement.getId(), UUID.randomUUID().toString());
            placement.addAd(ad);
            l.onAdReceived(ad);
        });
    }
}
