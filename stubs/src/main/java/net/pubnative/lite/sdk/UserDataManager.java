// Stand-in for the Verve HyBid SDK's UserDataManager: only the members this project calls.
package net.pubnative.lite.sdk;

public class UserDataManager {
    private volatile Boolean consentGiven;

    UserDataManager() {
    }

    public void grantConsent() {
        consentGiven = Boolean.TRUE;
    }

    public void denyConsent() {
        consentGiven = Boolean.FALSE;
    }
}
