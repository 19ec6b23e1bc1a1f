// Stand-in for the Digital Turbine (Inneractive) SDK's BidTokenProvider: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public final class BidTokenProvider {
    private BidTokenProvider() {
    }

    /** Null until the SDK was initialized; then a token made from the app id. */
    public static String getBidderToken() {
        String appId = InneractiveAdManager.initializedAppId();
        // The real SDK's token is opaque, not built from the app id.
        return appId == null ? null : "dt-bid-token:" + appId;
    }
}
