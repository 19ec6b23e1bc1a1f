// Stand-in for the Digital Turbine (Inneractive) SDK's InneractiveAdManager: only the members this project calls.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK setup. {@link #initialize} answers on the main looper: an empty app id fails, any other
 * succeeds. Privacy and user settings are only kept.
 */
public final class InneractiveAdManager {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile String appId;
    private static volatile boolean coppaApplies;
    private static volatile String usPrivacyString;
    private static volatile InneractiveUserConfig userParams;

    private InneractiveAdManager() {
    }

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        MAIN.post(() -> {
            OnFyberMarketplaceInitializedListener.FyberInitStatus status;
            // Only a blank app id fails here and nothing is fetched, whereas the real SDK loads
            // its configuration and can fail for other reasons.
            if (appId == null || appId.trim().isEmpty()) {
                status = OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID;
            } else {
                InneractiveAdManager.appId = appId;
                status = OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY;
            }
            if (listener != null) {
                listener.onFyberMarketplaceInitialized(status);
            }
        });
    }

    static String initializedAppId() {
        return appId;
    }

    public static void currentAudienceAppliesToCoppa() {
        coppaApplies = true;
    }

    public static void setUSPrivacyString(String privacyString) {
        usPrivacyString = privacyString;
    }

    public static void setUserParams(InneractiveUserConfig config) {
        userParams = config;
    }
}
