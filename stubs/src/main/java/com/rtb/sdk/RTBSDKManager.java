// Stand-in for the Gravite RTB SDK's RTBSDKManager: only the members this project calls.
package com.rtb.sdk;

/**
 * SDK-wide settings. The stand-in only keeps them; its auction (see RTBAuction) runs locally and
 * sends nothing anywhere.
 */
public final class RTBSDKManager {
    private static final String SDK_VERSION = "1.0.0";

    private static volatile boolean gdprApplies;
    private static volatile boolean useGeoLocation;
    private static volatile boolean childDirected;

    private RTBSDKManager() {
    }

    public static void setGDPRApplies(boolean applies) {
        gdprApplies = applies;
    }

    public static void setUseGeoLocation(boolean use) {
        useGeoLocation = use;
    }

    public static void setChildDirected(boolean isChildDirected) {
        childDirected = isChildDirected;
    }

    public static String getSdkVersion() {
        // A fixed string, not the version of the RTB SDK actually running.
        return SDK_VERSION;
    }
}
