/*
 * Reads the IAB TCF string and the CCPA string from the app's default shared preferences and turns
 * them into consent answers. Reading stores the two strings and a version on this instance, then
 * recomputes consent flags held in the companion object, so the flags are shared by every subclass
 * and instance. Each query checks the TCF-derived flag first, then the CCPA string, then a
 * SimpleConsent or VendorConsent subclass's own value, then a fixed default.
 * readConsentStringFromSharedPreferences or reconfigure has to run before the flags reflect stored
 * consent; until then they are null and queries use the fallbacks.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.SimpleConsent
import com.taltator.addapptr.VendorConsent
import com.taltator.addapptr.consent.TCF2ConsentReader
import com.taltator.addapptr.internal.module.ConsentVendorsHandler
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TCF2NetworkStopList

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class ConsentImplementation {
    companion object {
        const val IAB_TC_STRING_KEY = "IABTCF_TCString"
        const val CCPA_STRING_KEY = "IABUSPrivacy_String"
        /**
         * The vendor id checked in the TCF vendor consent and legitimate interest data.
         */
        private const val ADDAPPTR_VENDOR_ID = 377

        /**
         * Null means no TCF string was found on the last read, or no read has happened yet.
         */
        internal var addApptrHasConsentForAdId: Boolean? = null
        private var addApptrHasConsentForAppSetId: Boolean? = null
        private var addApptrHasConsentForLocation: Boolean? = null
        private var iabConsentForReporting: Boolean? = null
    }

    internal abstract val consentType: String
    internal abstract val consentTypeForReporting: ConsentTypeForReporting
    internal abstract val usedConsent: String?

    var gdprConsentString: String? = null
        private set
    var ccpaConsentString: String? = null
        private set

    /**
     * CONSENT_VERSION_UNKNOWN is set whenever no TC string is stored.
     */
    enum class ConsentStringVersion {
        CONSENT_VERSION_UNKNOWN,
        CONSENT_VERSION_2
    }

    var consentStringVersion: ConsentStringVersion? = null
        private set

    val debugInfo: String
        get() = "$consentType: $usedConsent"

    fun reconfigure(context: Context) {
        readConsentStringFromSharedPreferences(context)
    }

    internal open fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        // Subclasses can override with their own logic
        // If none does, use default implementation
        return ConsentVendorsHandler.getConsentForNetwork(network)
    }

    fun readConsentStringFromSharedPreferences(context: Context) {
        var consentStringVersion: ConsentStringVersion? =
            ConsentStringVersion.CONSENT_VERSION_UNKNOWN
        // The file name built from the package name plus "_preferences", opened with mode 0
        // (private), is where IAB strings are read; any non-null value counts as version 2 without
        // being parsed here.
        val consentString: String? =
            context.getSharedPreferences(context.getPackageName() + "_preferences", 0).getString(
                IAB_TC_STRING_KEY, null)
        if (consentString != null) {
            consentStringVersion = ConsentStringVersion.CONSENT_VERSION_2
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE,
                    Logger.formatMessage(this, "Found consent string v2"))
            }
        } else if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE,
                Logger.formatMessage(this, "No consent string found"))
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE,
                Logger.formatMessage(this,
                    "Reading consent string from shared preferences: $consentString"))
        }

        ccpaConsentString = context.getSharedPreferences(context.getPackageName() + "_preferences",
            0).getString(CCPA_STRING_KEY, null)
        if (ccpaConsentString != null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE,
                    Logger.formatMessage(this,
                        "Found CCPA consent string: $ccpaConsentString"))
            }
        }

        // Both fields are set before the next call, because initializeHasConsentForAddApptr reads
        // consentStringVersion from this property.
        this.gdprConsentString = consentString
        this.consentStringVersion = consentStringVersion
        initializeHasConsentForAddApptr(context)
        TCF2NetworkStopList.reconfigure(context)
    }

    private fun initializeHasConsentForAddApptr(context: Context) {
        if (consentStringVersion == ConsentStringVersion.CONSENT_VERSION_2) {
            val consentReader = TCF2ConsentReader(context)
            // && binds tighter than ||, so purposes 7 and 10 are each met by consent or by both
            // vendor and purpose legitimate interest; for example, vendor consent, purpose 1 and 7
            // consent plus vendor and purpose 10 legitimate interest gives true.
            addApptrHasConsentForAdId =
                (consentReader.consentForVendor(ADDAPPTR_VENDOR_ID) && consentReader.consentForPurpose(
                    1) && (consentReader.consentForPurpose(7) || consentReader.legitimateInterestForVendor(
                    ADDAPPTR_VENDOR_ID) && consentReader.legitimateInterestForPurpose(7)) && (consentReader.consentForPurpose(
                    10) || consentReader.legitimateInterestForVendor(ADDAPPTR_VENDOR_ID) && consentReader.legitimateInterestForPurpose(
                    10)))
            addApptrHasConsentForAppSetId = (consentReader.consentForPurpose(1)
                    && consentReader.consentForVendor(ADDAPPTR_VENDOR_ID))
            // Requires the ad ID result plus special feature 1; the !! cannot fail because the
            // value was assigned just above.
            addApptrHasConsentForLocation =
                addApptrHasConsentForAdId!! && consentReader.consentForSpecialFeature(1)
            // Reporting needs purposes 1 and 3 plus vendor consent, with no legitimate interest
            // path.
            iabConsentForReporting = (consentReader.consentForPurpose(1)
                    && consentReader.consentForPurpose(3) && consentReader.consentForVendor(
                ADDAPPTR_VENDOR_ID))
        } else {
            // Clearing the flags keeps results from an earlier read with a TC string from
            // outliving its removal.
            addApptrHasConsentForAdId = null
            addApptrHasConsentForAppSetId = null
            addApptrHasConsentForLocation = null
            iabConsentForReporting = null
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE,
                Logger.formatMessage(this,
                    "Parsed AddApptr consent for advertising ID: $addApptrHasConsentForAdId"))
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE,
                Logger.formatMessage(this,
                    "Parsed AddApptr consent for app set ID: $addApptrHasConsentForAppSetId"))
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE,
                Logger.formatMessage(this,
                    "Parsed AddApptr consent for location: $addApptrHasConsentForLocation"))
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE,
                Logger.formatMessage(this,
                    "Parsed IAB consent for reporting: $iabConsentForReporting"))
        }
    }

    /**
     * Falls through TCF flag, CCPA, then non-IAB consent where anything but WITHHELD counts; for
     * example, with no TC string and CCPA "1YYN" the result is false.
     */
    fun addApptrHasConsentForAdId(): Boolean {
        if (addApptrHasConsentForAdId != null) {
            return addApptrHasConsentForAdId!!
        }
        if (ccpaConsentString != null) {
            return hasCCPAConsent()
        }
        if (this is SimpleConsent) {
            return this.nonIABConsent != NonIABConsent.WITHHELD
        }
        if (this is VendorConsent) {
            return this.consentForAddapptr != NonIABConsent.WITHHELD
        }
        return true
    }

    /**
     * True unless the string is exactly four characters with 'Y' at index 2: "1YNN" gives true,
     * "1NYN" gives false, and any other length gives true.
     */
    fun hasCCPAConsent(): Boolean {
        return if (ccpaConsentString == null || ccpaConsentString!!.length != 4) {
            true
        } else ccpaConsentString!![2] != 'Y'
    }

    /**
     * Skips the non-IAB step, and hasCCPAConsent returns true when no CCPA string is stored.
     */
    fun addApptrHasConsentForAppSetId(): Boolean {
        return if (addApptrHasConsentForAppSetId != null) {
            addApptrHasConsentForAppSetId!!
        } else hasCCPAConsent()
    }

    /**
     * Same fallback order as the ad ID check, starting from the location flag.
     */
    fun addApptrHasConsentForLocation(): Boolean {
        if (addApptrHasConsentForLocation != null) {
            return addApptrHasConsentForLocation!!
        }
        if (ccpaConsentString != null) {
            return hasCCPAConsent()
        }
        if (this is SimpleConsent) {
            return this.nonIABConsent != NonIABConsent.WITHHELD
        }
        if (this is VendorConsent) {
            return this.consentForAddapptr != NonIABConsent.WITHHELD
        }
        return true
    }

    fun setNoConsentNetworkStopSet(stopSet: Set<AdNetwork>?) {
        TCF2NetworkStopList.setStopSet(stopSet)
    }

    /**
     * Stricter than the other queries: a non-IAB consent must be OBTAINED, and the final default
     * is false.
     */
    val consentStateForReporting: Boolean
        get() {
            if (iabConsentForReporting != null) {
                return iabConsentForReporting!!
            }
            if (ccpaConsentString != null) {
                return hasCCPAConsent()
            }
            if (this is SimpleConsent) {
                return this.nonIABConsent == NonIABConsent.OBTAINED
            }
            if (this is VendorConsent) {
                return this.consentForAddapptr == NonIABConsent.OBTAINED
            }
            return false
        }
}
