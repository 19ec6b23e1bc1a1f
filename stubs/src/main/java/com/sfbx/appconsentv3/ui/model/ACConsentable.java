// Stand-in for the AppConsent CMP library's consentable (a purpose or special feature): only the members this project calls.
package com.sfbx.appconsentv3.ui.model;

public class ACConsentable {
    private final int id;
    private final ACConsentStatus status;

    public ACConsentable(int id, ACConsentStatus status) {
        this.id = id;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public ACConsentStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ACConsentable(" + id + ", " + status + ")";
    }
}
