// Stand-in for the Digital Turbine (Inneractive) SDK's InneractiveAdSpot: only the members this project calls.
package com.fyber.inneractive.sdk.external;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad request. {@link #loadAd} answers on the main looper: it fails before the SDK was
 * initialized, without a unit controller, for an empty ad markup or after {@link #destroy()};
 * otherwise the spot is ready and its first unit controller is selected.
 */
public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private final List<InneractiveUnitController> unitControllers = new ArrayList<>();
    private RequestListener requestListener;
    private InneractiveUnitController selectedUnitController;
    private boolean ready;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        if (controller != null) {
            unitControllers.add(controller);
            controller.attach(this);
        }
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    /**
     * Any markup that is not blank loads here and selects the first unit controller, whatever it
     * holds; the real SDK builds the ad from the markup's contents.
     */
    public void loadAd(String adMarkup) {
        InneractiveAdManager.MAIN.post(() -> {
            InneractiveErrorCode error = null;
            if (destroyed) {
                error = InneractiveErrorCode.SPOT_DESTROYED;
            } else if (InneractiveAdManager.initializedAppId() == null) {
                error = InneractiveErrorCode.SDK_NOT_INITIALIZED;
            } else if (unitControllers.isEmpty()) {
                error = InneractiveErrorCode.INVALID_INPUT;
            } else if (adMarkup == null || adMarkup.trim().isEmpty()) {
                error = InneractiveErrorCode.NO_FILL;
            }
            if (error != null) {
                ready = false;
                if (requestListener != null) {
                    requestListener.onInneractiveFailedAdRequest(this, error);
                }
                return;
            }
            ready = true;
            selectedUnitController = unitControllers.get(0);
            if (requestListener != null) {
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return selectedUnitController;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        selectedUnitController = null;
    }

    /** A fullscreen ad is consumed once shown. */
    void consume() {
        ready = false;
    }
}
