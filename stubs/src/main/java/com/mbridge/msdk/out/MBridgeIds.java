// Stand-in for the Mintegral SDK's MBridgeIds: only the members this project calls.
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUnitId() {
        return unitId;
    }

    /** The failure message for these IDs, or null when an ad for them can load. */
    String checkLoad() {
        if (unitId == null || unitId.trim().isEmpty()) {
            return "Invalid unit ID: " + unitId;
        }
        return null;
    }

    String creativeIdWithUnitId() {
        return "creative-" + unitId;
    }
}
