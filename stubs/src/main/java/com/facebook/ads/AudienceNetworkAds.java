// Stand-in for Meta Audience Network's AudienceNetworkAds: only the members this project calls.
package com.facebook.ads;

import android.content.Context;

/** Starts the SDK: buildInitSettings(context).initialize(). */
public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {}

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    /** Collects init options; initialize() starts the SDK, which succeeds at once. */
    public static final class InitSettingsBuilder {
        InitSettingsBuilder() {}

        public void initialize() {
            // Takes effect at once here; the real SDK initializes asynchronously.
            initialized = true;
        }
    }
}
