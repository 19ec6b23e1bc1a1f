/*
 * Wraps one NonIABConsent value, which every network lookup and usedConsent return. The reporting
 * type and toString also read the consent string version and GDPR string kept by the
 * ConsentImplementation base. So the same app value can be reported two ways, depending on the
 * last preferences read.
 */
package com.taltator.addapptr

import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ConsentTypeForReporting

/**
 * One consent value, set by the app, that applies to AddApptr and to every ad network alike.
 * A TCF v2 or CCPA string found in the shared preferences still takes precedence where
 * ConsentImplementation checks them first.
 */
class SimpleConsent(val nonIABConsent: NonIABConsent) : ConsentImplementation(), Consent {

    /**
     * A fixed name for this kind of consent, the same whatever value was set.
     */
    override val consentType: String
        get() = "SimpleConsent"

    /**
     * Reports the CMP variant only when the last preferences read found a TCF v2 string.
     */
    override val consentTypeForReporting: ConsentTypeForReporting
        get() = if (consentStringVersion == ConsentStringVersion.CONSENT_VERSION_2) {
            ConsentTypeForReporting.SIMPLE_CONSENT_CMP
        } else {
            ConsentTypeForReporting.SIMPLE_CONSENT
        }

    /**
     * The value the app set, e.g. "OBTAINED".
     */
    override val usedConsent: String
        get() = nonIABConsent.name

    /**
     * The single value answers for every network.
     */
    override fun getConsentForNetwork(network: AdNetwork): NonIABConsent = nonIABConsent

    /**
     * Appends the base class's toString, so the shared consent state is printed too.
     */
    override fun toString(): String {
        return "SimpleConsent{nonIABConsent=$nonIABConsent" +
                ", consentStringVersion=$consentStringVersion" +
                ", gdprConsentString=$gdprConsentString" +
                "} " + super.toString()
    }
}
