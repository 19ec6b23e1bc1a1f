/*
 * Answers consent queries by passing each per-network query, and each read of consentForAddapptr,
 * straight to a caller-supplied VendorConsentDelegate. Nothing is cached, so every lookup returns
 * the delegate's current answer. Each forwarded call logs at DEBUG before the delegate runs and at
 * VERBOSE after it, and each message is built only when its level is loggable. The reporting type
 * and toString depend on consentStringVersion and gdprConsentString, which are inherited from
 * ConsentImplementation.
 */
package com.taltator.addapptr

import android.util.Log
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ConsentTypeForReporting
import com.taltator.addapptr.internal.module.Logger

/**
 * Consent that asks a [VendorConsentDelegate] for the consent status of each ad network
 * and of AddApptr itself.
 */
class VendorConsent(private val vendorConsentDelegate: VendorConsentDelegate) :
    ConsentImplementation(), Consent {

    /**
     * The isLoggable guard keeps the delegate's toString from running when VERBOSE is off.
     */
    init {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Creating VendorConsent with delegate: $vendorConsentDelegate"))
        }
    }

    /**
     * Is always null for this consent type, whatever the delegate returns.
     */
    override val usedConsent: String? get() = null

    override fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling vendor consent delegate method: getConsentForNetwork($network)"))
        }
        val consent = vendorConsentDelegate.getConsentForNetwork(network)
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Checking consent for network: $network, result: $consent"))
        }
        return consent
    }

    /**
     * Is internal, so only code in this module can read it. Each read calls the delegate again.
     */
    internal val consentForAddapptr: NonIABConsent get() {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling vendor consent delegate method: consentForAdapter"))
        }
        val consent = vendorConsentDelegate.getConsentForAddapptr()
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Checking consent for AddApptr, result: $consent"))
        }
        return consent
    }

    override val consentType: String get() = "VendorConsent"

    /**
     * A version-2 consent string is reported as VENDOR_CONSENT_CMP; any other value of
     * consentStringVersion falls through to VENDOR_CONSENT.
     */
    override val consentTypeForReporting: ConsentTypeForReporting get() =
        if (consentStringVersion == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            ConsentTypeForReporting.VENDOR_CONSENT_CMP
        } else {
            ConsentTypeForReporting.VENDOR_CONSENT
        }

    /**
     * Appends the superclass string so that inherited state is printed as well. The delegate is
     * printed through its own toString.
     */
    override fun toString() =
        "VendorConsent{" +
                "vendorConsentDelegate=" + vendorConsentDelegate +
                ", consentStringVersion=" + consentStringVersion +
                ", gdprConsentString=" + gdprConsentString +
                "} " + super.toString()

    /**
     * The app implements this interface. Both methods run again on every lookup, and their
     * declared return types are non-null.
     */
    interface VendorConsentDelegate {
        /**
         * Returns the consent status for the given ad network.
         */
        fun getConsentForNetwork(network: AdNetwork): NonIABConsent

        /**
         * Returns the consent status for AddApptr.
         */
        fun getConsentForAddapptr(): NonIABConsent
    }
}
