// Stand-in for the Vungle SDK's VunglePrivacySettings: only the members this project calls.
package com.vungle.ads;

/** The privacy answers the SDK works with. */
public final class VunglePrivacySettings {
    /**
     * In this stub these answers only sit in static fields read back by the getters, while the
     * Vungle SDK applies them to its ad requests.
     */
    private static Boolean coppaStatus;
    private static Boolean ccpaStatus;
    private static Boolean gdprStatus;
    private static String gdprMessageVersion;

    private VunglePrivacySettings() {}

    public static synchronized void setCOPPAStatus(boolean isUserCoppa) {
        coppaStatus = isUserCoppa;
    }

    public static synchronized void setCCPAStatus(boolean optIn) {
        ccpaStatus = optIn;
    }

    public static synchronized void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprStatus = optIn;
        gdprMessageVersion = consentMessageVersion;
    }

    public static synchronized Boolean getCOPPAStatus() {
        return coppaStatus;
    }

    public static synchronized Boolean getCCPAStatus() {
        return ccpaStatus;
    }

    public static synchronized Boolean getGDPRStatus() {
        return gdprStatus;
    }

    public static synchronized String getGDPRMessageVersion() {
        return gdprMessageVersion;
    }
}
