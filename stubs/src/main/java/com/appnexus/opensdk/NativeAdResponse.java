// Stand-in for the Xandr (AppNexus) SDK's NativeAdResponse: only the members this project calls.
package com.appnexus.opensdk;

public class NativeAdResponse {
    private final String placementId;
    private final ANAdResponseInfo adResponseInfo;

    NativeAdResponse(String placementId, ANAdResponseInfo adResponseInfo) {
        this.placementId = placementId;
        this.adResponseInfo = adResponseInfo;
    }

    public ANAdResponseInfo getAdResponseInfo() {
        return adResponseInfo;
    }

    public String getTitle() {
        return "Native ad " + placementId;
    }

    public String getDescription() {
        return "Description of native ad " + placementId;
    }

    public String getCallToAction() {
        return "Open";
    }

    /**
     * Both URLs point at an unresolvable host built from the placement ID, while the real response
     * returns the asset URLs of the served creative.
     */
    public String getImageUrl() {
        return "https://example.invalid/" + placementId + "/image.png";
    }

    public String getIconUrl() {
        return "https://example.invalid/" + placementId + "/icon.png";
    }
}
