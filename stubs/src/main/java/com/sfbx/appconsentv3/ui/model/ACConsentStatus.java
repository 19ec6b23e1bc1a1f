// Stand-in for the AppConsent CMP library ACConsentStatus: only the members this project calls.
package com.sfbx.appconsentv3.ui.model;

public enum ACConsentStatus {
    PENDING,
    ALLOWED,
    DISALLOWED
}
