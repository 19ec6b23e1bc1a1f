// Stand-in for the Gravite RTB SDK's RTBRewardedVideoRequestConfiguration: only the members this project calls.
package com.rtb.sdk;

public class RTBRewardedVideoRequestConfiguration {
    private final int placementId;
    private final String bundleId;
    private final boolean muted;
    private String sellerId;
    private RTBUserTargeting userTargeting;
    private String gpid;

    public RTBRewardedVideoRequestConfiguration(int placementId, String bundleId, boolean muted) {
        this.placementId = placementId;
        this.bundleId = bundleId;
        this.muted = muted;
    }

    public int getPlacementId() {
        return placementId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public boolean isMuted() {
        return muted;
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

    public String getGpid() {
        return gpid;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }
}
