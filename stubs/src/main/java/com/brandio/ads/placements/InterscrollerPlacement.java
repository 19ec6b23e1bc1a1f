// Stand-in for the Display.io SDK's InterscrollerPlacement: only the members this project calls.
package com.brandio.ads.placements;

import com.brandio.ads.containers.InterscrollerContainer;

public class InterscrollerPlacement extends Placement {

    public InterscrollerPlacement(String id) {
        super(id);
    }

    /** The container of the ad received for this request id. */
    public InterscrollerContainer getContainer(String requestId) {
        return new InterscrollerContainer(adFor(requestId));
    }
}
