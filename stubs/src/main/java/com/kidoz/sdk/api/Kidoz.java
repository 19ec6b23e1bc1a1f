// Stand-in for the Kidoz SDK's Kidoz entry point: only the members this project calls.
package com.kidoz.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Kidoz {

    private static volatile boolean initialized;
    private static volatile boolean loggingEnabled;

    /** Accepts any non-empty publisher and security token; the result is reported on the main looper. */
    public static void initialize(Context context, String publisherId, String securityToken,
                                  final SDKInitializationListener listener) {
        final boolean valid = context != null && publisherId != null && !publisherId.isEmpty()
                && securityToken != null && !securityToken.isEmpty();
        if (valid) initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (valid) {
                listener.onInitSuccess();
            } else {
                listener.onInitError("Invalid publisher id or security token");
            }
        });
    }

    public static boolean isInitialised() {
        return initialized;
    }

    /**
     * Only stored; nothing in this stub reads it, so no logging follows, unlike Kidoz, which turns
     * its log output on or off.
     */
    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
}
