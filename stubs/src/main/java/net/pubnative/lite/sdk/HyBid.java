// Stand-in for the Verve HyBid SDK's HyBid entry point: only the members this project calls.
package net.pubnative.lite.sdk;

import android.app.Application;

import net.pubnative.lite.sdk.utils.Logger;

public final class HyBid {
    private static volatile boolean initialized;
    private static volatile String appToken;
    private static volatile boolean coppaEnabled;
    private static volatile Logger.Level logLevel = Logger.Level.info;
    private static volatile UserDataManager userDataManager;

    private HyBid() {
    }

    /** An empty app token leaves the SDK uninitialised. */
    public static synchronized void initialize(String token, Application application) {
        if (token == null || token.trim().isEmpty()) {
            return;
        }
        appToken = token;
        if (userDataManager == null) {
            userDataManager = new UserDataManager();
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setCoppaEnabled(boolean enabled) {
        coppaEnabled = enabled;
    }

    /** Null until the SDK is initialised. */
    public static UserDataManager getUserDataManager() {
        return userDataManager;
    }

    /**
     * Here the level is only stored and nothing reads it; in the HyBid SDK it sets how much the
     * SDK logs.
     */
    public static void setLogLevel(Logger.Level level) {
        logLevel = level;
    }
}
