// Stand-in for the Digital Turbine (Inneractive) SDK's InneractiveUnitController: only the members this project calls.
package com.fyber.inneractive.sdk.external;

/** Shows what an {@link InneractiveAdSpot} loaded. */
public abstract class InneractiveUnitController {
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    private InneractiveAdSpot adSpot;

    void attach(InneractiveAdSpot spot) {
        this.adSpot = spot;
    }

    public InneractiveAdSpot getAdSpot() {
        return adSpot;
    }
}
