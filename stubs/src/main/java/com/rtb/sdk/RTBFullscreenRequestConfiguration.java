// Stand-in for the Gravite RTB SDK's RTBFullscreenRequestConfiguration: only the members this project calls.
package com.rtb.sdk;

public class RTBFullscreenRequestConfiguration {
    private final int placementId;
    private final String bundleId;
    private final boolean requestCloseButton;
    private String sellerId;
    private RTBUserTargeting userTargeting;

    public RTBFullscreenRequestConfiguration(int placementId, String bundleId, boolean requestCloseButton) {
        this.placementId = placementId;
        this.bundleId = bundleId;
        this.requestCloseButton = requestCloseButton;
    }

    public int getPlacementId() {
        return placementId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public boolean isRequestCloseButton() {
        return requestCloseButton;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public RTBUserTargeting getUserTargeting() {
        return userTargeting;
    }

    public void setUserTargeting(RTBUserTargeting userTargeting) {
        this.userTargeting = userTargeting;
    }
}
