// Stand-in for the Xandr (AppNexus) SDK's SDKSettings: only the members this project calls.
package com.appnexus.opensdk;

import android.location.Location;

public final class SDKSettings {
    private static final String SDK_VERSION = "1.0.0-standin";

    private static volatile boolean locationEnabled = true;
    private static volatile Location location;

    private SDKSettings() {
    }

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public static void setLocation(Location newLocation) {
        location = newLocation;
    }

    public static String getSDKVersion() {
        // A fixed string here; the SDK returns its own real version.
        return SDK_VERSION;
    }
}
