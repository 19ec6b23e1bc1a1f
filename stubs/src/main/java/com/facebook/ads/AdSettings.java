// Stand-in for Meta Audience Network's AdSettings: only the members this project calls.
package com.facebook.ads;

import android.content.Context;

/** Global settings of the SDK. */
public final class AdSettings {
    private static boolean debuggerOn;

    private AdSettings() {}

    public static void turnOnSDKDebugger(Context context) {
        debuggerOn = true;
    }

    public static boolean isSDKDebuggerOn() {
        return debuggerOn;
    }
}
