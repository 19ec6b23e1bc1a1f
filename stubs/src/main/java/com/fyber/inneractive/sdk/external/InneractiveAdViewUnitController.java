// Stand-in for the Digital Turbine (Inneractive) SDK's InneractiveAdViewUnitController: only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a loaded banner inside a container. {@link #bindView} adds a plain text ad view and
 * reports its impression; a tap on it is reported as a click. Binding a spot that is not ready
 * reports a display error.
 */
public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;

    public InneractiveAdViewUnitController() {
    }

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.eventsListener = listener;
    }

    public void bindView(ViewGroup container) {
        final InneractiveAdSpot spot = getAdSpot();
        if (spot == null || !spot.isReady() || container == null) {
            InneractiveAdManager.MAIN.post(() -> {
                if (eventsListener != null) {
                    eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("Ad is not ready to be shown"));
                }
            });
            return;
        }
        // Whatever the spot loaded, this always shows the same fixed text, with the impression
        // right after binding; the real controller renders the ad itself.
        TextView adView = new TextView(container.getContext());
        adView.setText("Digital Turbine ad");
        adView.setGravity(Gravity.CENTER);
        adView.setOnClickListener(v -> {
            if (eventsListener != null) {
                eventsListener.onAdClicked(spot);
            }
        });
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        InneractiveAdManager.MAIN.post(() -> {
            if (eventsListener != null && spot.isReady()) {
                eventsListener.onAdImpression(spot);
            }
        });
    }
}
