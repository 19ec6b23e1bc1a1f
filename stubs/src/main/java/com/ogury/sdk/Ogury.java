// Stand-in for the Ogury SDK's Ogury entry point: only the members this project calls.
package com.ogury.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.core.OguryError;

public class Ogury {

    private static final String SDK_VERSION = "6.0.0";
    private static volatile String assetKey;

    public static void start(Context context, final String assetKey, final OguryOnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context == null || assetKey == null || assetKey.isEmpty()) {
                if (listener != null) listener.onFailed(new OguryError(1, "Invalid asset key"));
                return;
            }
            Ogury.assetKey = assetKey;
            if (listener != null) listener.onStarted();
        });
    }

    public static boolean isStarted() {
        return assetKey != null;
    }

    public static String getSdkVersion() {
        // This stub returns a fixed string; the Ogury SDK reports the version of the build in use.
        return SDK_VERSION;
    }
}
