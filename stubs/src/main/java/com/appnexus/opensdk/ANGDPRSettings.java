// Stand-in for the Xandr (AppNexus) SDK's ANGDPRSettings: only the members this project calls.
package com.appnexus.opensdk;

import android.content.Context;

public final class ANGDPRSettings {
    private static volatile Boolean consentRequired;

    private ANGDPRSettings() {
    }

    /**
     * The value is only kept in a static field and the context is ignored, while the real
     * ANGDPRSettings saves it to the app's shared preferences.
     */
    public static void setConsentRequired(Context context, Boolean required) {
        consentRequired = required;
    }
}
