// Stand-in for the InMobi SDK's InMobiPrivacyCompliance: only the members this project calls.
package com.inmobi.compliance;

public final class InMobiPrivacyCompliance {
    private static volatile String usPrivacyString;

    private InMobiPrivacyCompliance() {
    }

    public static void setUSPrivacyString(String privacyString) {
        // Only stored; nothing reads it, unlike InMobi, which sends it with ad requests.
        usPrivacyString = privacyString;
    }
}
