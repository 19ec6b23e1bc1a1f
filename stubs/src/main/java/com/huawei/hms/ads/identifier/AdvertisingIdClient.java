// Stand-in for the Huawei Ads SDK's advertising-id client: only the members this project calls.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /** One id for the life of the process, as a device keeps one id until it is reset. */
    private static final String PROCESS_ID = UUID.randomUUID().toString();

    public static class Info {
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

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (context == null) {
            throw new IOException("Context must not be null");
        }
        // Limit tracking is always false and the id changes at each process start, unlike a
        // device's id.
        return new Info(PROCESS_ID, false);
    }
}
