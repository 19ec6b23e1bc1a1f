// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: only the members this project calls.
package com.applovin.sdk;

import android.content.Context;

/** The privacy answers the SDK works with. */
public final class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;
    private static Boolean doNotSell;

    private AppLovinPrivacySettings() {}

    public static synchronized void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    public static synchronized void setDoNotSell(boolean doNotSell, Context context) {
        AppLovinPrivacySettings.doNotSell = doNotSell;
    }

    public static synchronized boolean hasUserConsent(Context context) {
        return Boolean.TRUE.equals(hasUserConsent);
    }

    public static synchronized boolean isDoNotSell(Context context) {
        return Boolean.TRUE.equals(doNotSell);
    }
}
