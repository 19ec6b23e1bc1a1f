// Stand-in for Google Mobile Ads' MobileAds: only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

/** Global entry point: initialisation, mute state, request configuration and version. */
public final class MobileAds {
    private static final String VERSION = "23.6.0";

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean appMuted = false;
    private static boolean initialized = false;

    private MobileAds() {
    }

    /** Initialisation needs no work here; it always succeeds. */
    public static synchronized void initialize(Context context) {
        // Only sets a flag; the real SDK starts initialising itself and its mediation adapters
        // here.
        initialized = true;
    }

    public static synchronized void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static VersionInfo getVersion() {
        String[] parts = VERSION.split("\\.");
        return new VersionInfo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }
}
