// Stand-in for the FeedAd SDK's InterstitialAdPresenter: only the members this project calls.
package com.feedad.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdPresenter {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private boolean shown;

    InterstitialAdPresenter(String placementId) {
        this.placementId = placementId;
    }

    /** Plays the ad once; it reports completion when played to the end. */
    public void show(Context context, final InterstitialAdPlaybackListener listener, boolean closeOnCompletion) {
        final boolean alreadyShown = shown;
        shown = true;
        mainHandler.post(() -> {
            if (listener == null) return;
            if (alreadyShown) {
                listener.onError(new FeedAdError(FeedAdError.NOT_LOADED, "The ad for " + placementId + " was already shown"));
                return;
            }
            // No ad plays and closeOnCompletion is ignored; completion is reported on the next
            // main-looper turn.
            listener.onPlacementComplete();
        });
    }
}
