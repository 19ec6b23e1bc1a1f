/*
 * Singleton consent mode with fixed names for its type and used consent. It overrides none of the
 * consent queries, so the fallback order of ConsentImplementation applies, driven by whatever
 * strings the last shared-preferences read found.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.Consent

object DefaultConsent : ConsentImplementation(), Consent {

    /**
     * The CMP variant is chosen only when the last read found an IAB TC string.
     */
    override val consentTypeForReporting: ConsentTypeForReporting
        get() = if (consentStringVersion == ConsentStringVersion.CONSENT_VERSION_2) {
            ConsentTypeForReporting.DEFAULT_CONSENT_CMP
        } else {
            ConsentTypeForReporting.DEFAULT_CONSENT
        }

    override val consentType: String
        get() = "DefaultConsent"

    override val usedConsent: String
        get() = "DefaultConsent"

    override fun toString(): String {
        return "DefaultConsent{" +
                ", consentStringVersion= $consentStringVersion" +
                ", gdprConsentString=$gdprConsentString" +
                "} " + super.toString()
    }
}
