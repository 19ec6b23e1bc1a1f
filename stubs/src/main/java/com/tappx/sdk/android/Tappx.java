// Stand-in for the Tappx SDK's Tappx entry point: only the members this project calls.
package com.tappx.sdk.android;

import android.content.Context;

public class Tappx {

    private static final TappxPrivacyManager PRIVACY_MANAGER = new TappxPrivacyManager();
    private static volatile boolean coppaCompliance;
    private static volatile boolean collectLocationEnabled;

    /**
     * Only stored here and no ad request reads it, unlike the Tappx SDK, which applies it to its
     * requests.
     */
    public static void setCoppaCompliance(Context context, boolean compliance) {
        coppaCompliance = compliance;
    }

    public static void setCollectLocationEnabled(Context context, boolean enabled) {
        collectLocationEnabled = enabled;
    }

    public static TappxPrivacyManager getPrivacyManager(Context context) {
        return PRIVACY_MANAGER;
    }
}
