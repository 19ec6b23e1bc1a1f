// Stand-in for the Vungle SDK's VungleAds: only the members this project calls.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Initialises the SDK with an app id; the answer is posted on the main looper. An empty or null app
 * id fails, anything else succeeds.
 */
public final class VungleAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile String appId;

    private VungleAds() {}

    public static void init(Context context, final String appId, final InitializationListener listener) {
        MAIN.post(() -> {
            if (appId == null || appId.isEmpty()) {
                if (listener != null) {
                    listener.onError(new VungleError(VungleError.INVALID_APP_ID, "App id is empty"));
                }
                return;
            }
            VungleAds.appId = appId;
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    /** A token for bidding requests, or null before init has succeeded. */
    public static String getBiddingToken(Context context) {
        String id = appId;
        // A readable token built from the app id, unlike the opaque token that the real SDK
        // generates.
        return id == null ? null : "vungle-bid-token-" + id;
    }
}
