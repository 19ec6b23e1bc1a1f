// Stand-in for Google Play services' AdvertisingIdClient: only the members this project calls.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Reads the advertising id; here a UUID derived from the app's package name, tracking not limited. */
public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    /** The advertising id and whether the user limited ad tracking. */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Returns a fixed id at once; the real call blocks on Google Play services and throws on the
     * main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        String seed = "advertising-id:" + context.getPackageName();
        return new Info(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString(), false);
    }
}
