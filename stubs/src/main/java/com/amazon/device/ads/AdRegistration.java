// Stand-in for the Amazon Publisher Services SDK's AdRegistration: only the members this project calls.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    /** Dash-separated like the caller expects: the third part is the version number. */
    private static final String VERSION = "aps-android-1.0.0";

    private static volatile AdRegistration instance;

    private static volatile boolean loggingEnabled;
    private static volatile boolean geoLocationEnabled;
    private static volatile String[] mraidSupportedVersions = new String[0];
    private static volatile MRAIDPolicy mraidPolicy;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The context is ignored in this stub, whereas the real SDK uses it to initialize.
     */
    public static AdRegistration getInstance(String appKey, Context context) {
        synchronized (AdRegistration.class) {
            if (instance == null) {
                instance = new AdRegistration(appKey);
            }
            return instance;
        }
    }

    public static void useGeoLocation(boolean enabled) {
        geoLocationEnabled = enabled;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions == null ? new String[0] : versions.clone();
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static String getVersion() {
        return VERSION;
    }
}
