// Stand-in for the Tappx SDK's privacy manager: only the members this project calls.
package com.tappx.sdk.android;

public class TappxPrivacyManager {

    private volatile String usPrivacy;
    private volatile String gdprConsent;
    private volatile Boolean personalInfoConsent;

    public void setUSPrivacy(String usPrivacy) {
        this.usPrivacy = usPrivacy;
    }

    public void setGDPRConsent(String consent) {
        this.gdprConsent = consent;
    }

    public void grantPersonalInfoConsent() {
        personalInfoConsent = Boolean.TRUE;
    }

    public void denyPersonalInfoConsent() {
        personalInfoConsent = Boolean.FALSE;
    }
}
