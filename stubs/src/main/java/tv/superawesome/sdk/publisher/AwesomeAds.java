// Stand-in for the SuperAwesome SDK's AwesomeAds: only the members this project calls.
package tv.superawesome.sdk.publisher;

import android.content.Context;

public class AwesomeAds {

    private static volatile boolean initialized;
    private static volatile boolean loggingEnabled;

    public static void init(Context context, boolean loggingEnabled) {
        AwesomeAds.loggingEnabled = loggingEnabled;
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
