// Stand-in for the Gravite RTB SDK's RTBBannerRequestConfiguration: only the members this project calls.
package com.rtb.sdk;

public class RTBBannerRequestConfiguration {
    private final int placementId;
    private final String bundleId;
    private String sellerId;
    private RTBUserTargeting userTargeting;

    public RTBBannerRequestConfiguration(int placementId, String bundleId) {
        this.placementId = placementId;
        this.bundleId = bundleId;
    }

    public int getPlacementId() {
        return placementId;
    }

    public String getBundleId() {
        return bundleId;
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
