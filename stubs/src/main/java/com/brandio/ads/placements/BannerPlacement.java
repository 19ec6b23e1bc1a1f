// Stand-in for the Display.io SDK's BannerPlacement: only the members this project calls.
package com.brandio.ads.placements;

import com.brandio.ads.containers.BannerContainer;

public class BannerPlacement extends Placement {

    public BannerPlacement(String id) {
        super(id);
    }

    /** The container of the ad received for this request id. */
    public BannerContainer getContainer(String requestId) {
        return new BannerContainer(adFor(requestId));
    }
}
