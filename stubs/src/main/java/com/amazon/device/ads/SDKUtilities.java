// Stand-in for the Amazon Publisher Services SDK's SDKUtilities: only the members this project calls.
package com.amazon.device.ads;

public final class SDKUtilities {
    private SDKUtilities() {
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response == null ? null : response.getPricePoint();
    }

    public static String getBidInfo(DTBAdResponse response) {
        return response == null ? null : response.getBidInfo();
    }
}
