// Stand-in for the Digital Turbine (Inneractive) SDK's InneractiveFullscreenUnitController: only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

/**
 * Shows a loaded fullscreen ad. It has no screen: {@link #show} reports the impression, then the
 * reward (for video content with a rewarded listener) and the dismissal; each load can be shown
 * once. Showing a spot that is not ready reports a display error.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private InneractiveFullscreenVideoContentController videoContentController;

    public InneractiveFullscreenUnitController() {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        this.rewardedListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        this.videoContentController = controller;
    }

    /**
     * The context is never used and nothing is displayed here; the real controller opens its
     * fullscreen ad with it, while this one only posts the callbacks in turn.
     */
    public void show(Context context) {
        final InneractiveAdSpot spot = getAdSpot();
        if (spot == null || !spot.isReady() || spot.getSelectedUnitController() != this) {
            InneractiveAdManager.MAIN.post(() -> {
                if (eventsListener != null) {
                    eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("Ad is not ready to be shown"));
                }
            });
            return;
        }
        spot.consume();
        final boolean rewarded = videoContentController != null;
        InneractiveAdManager.MAIN.post(() -> {
            if (eventsListener != null) {
                eventsListener.onAdImpression(spot);
            }
            InneractiveAdManager.MAIN.post(() -> {
                if (rewarded && rewardedListener != null) {
                    rewardedListener.onAdRewarded(spot);
                }
                if (eventsListener != null) {
                    eventsListener.onAdDismissed(spot);
                }
            });
        });
    }
}
