// Stand-in for the Display.io SDK's Placement: only the members this project calls.
package com.brandio.ads.placements;

import com.brandio.ads.ads.Ad;
import com.brandio.ads.request.AdRequestBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Placement {

    private final String id;
    private final Map<String, Ad> adsByRequestId = new ConcurrentHashMap<>();

    protected Placement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public AdRequestBuilder newAdRequestBuilder() {
        return new AdRequestBuilder(this);
    }

    /** Records an ad received for this placement, so its container can be found by request id. */
    public void addAd(Ad ad) {
        adsByRequestId.put(ad.getRequestId(), ad);
    }

    protected Ad adFor(String requestId) {
        return requestId == null ? null : adsByRequestId.get(requestId);
    }
}
