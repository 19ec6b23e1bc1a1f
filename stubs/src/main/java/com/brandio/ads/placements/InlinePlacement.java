// Stand-in for the Display.io SDK's InlinePlacement: only the members this project calls.
package com.brandio.ads.placements;

import com.brandio.ads.containers.InlineContainer;

public class InlinePlacement extends Placement {

    public InlinePlacement(String id) {
        super(id);
    }

    /** The container of the ad received for this request id. */
    public InlineContainer getContainer(String requestId) {
        return new InlineContainer(adFor(requestId));
    }
}
