/*
 * Reads the TCF consent bit strings from the app's default shared preferences and answers
 * yes-or-no questions for each id. The five strings are read once, in the constructor, so later
 * changes to the preferences are not seen by an existing reader. Each public query passes its own
 * string and a log label to isIdEnabledInBinaryString. That method treats a missing string or an
 * out-of-range id as not enabled.
 */
package com.taltator.addapptr.consent

import android.content.Context
import android.util.Log
import com.taltator.addapptr.internal.module.Logger

class TCF2ConsentReader(context: Context) {
    /**
     * Each field is null when its key is absent from the preferences.
     */
    private val vendorConsentsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_VENDOR_CONSENTS)
    private val vendorLegitimateInterestsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_VENDOR_LEGITIMATE_INTERESTS)
    private val purposeConsentsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_CONSENTS)
    private val purposeLegitimateInterestsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_LEGITIMATE_INTERESTS)
    private val specialFeaturesBinaryString = readBinaryStringFromSharedPrefs(context, IAB_SPECIAL_FEATURES_OPT_INS)

    fun consentForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(vendorId, vendorConsentsBinaryString, "vendor")
    }

    fun legitimateInterestForVendor(vendorId: Int): Boolean {
        return isIdEnabledInBinaryString(vendorId, vendorLegitimateInterestsBinaryString, "legitimate interest for vendor")
    }

    fun consentForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(purposeId, purposeConsentsBinaryString, "purpose")
    }

    fun legitimateInterestForPurpose(purposeId: Int): Boolean {
        return isIdEnabledInBinaryString(purposeId, purposeLegitimateInterestsBinaryString,
                "legitimate interest for purpose")
    }

    fun consentForSpecialFeature(featureId: Int): Boolean {
        return isIdEnabledInBinaryString(featureId, specialFeaturesBinaryString, "special feature")
    }

    /**
     * Ids are 1-based. For example, with id 3 and "0010", index 2 holds '1', so the result is
     * true. Any character other than '1' means false.
     */
    private fun isIdEnabledInBinaryString(id: Int, binaryString: String?, nameOfCheckedValue: String): Boolean {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Checking consent for $nameOfCheckedValue id: $id"))
        }
        // A missing string returns false, the same answer as withheld consent, so callers cannot
        // tell the two apart.
        if (binaryString == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Required binary string is null"))
            }
            return false
        }
        // Ids 0 or below, or longer than the string, return false instead of throwing.
        if (id < 1 || id > binaryString.length) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(javaClass,"Index:$id not within bounds of the binary string of length:${binaryString.length}"))
            }
            return false
        }
        val enabled = binaryString[id - 1] == '1'
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "$nameOfCheckedValue id: $id is ${if (enabled) "enabled" else "disabled"}"))
        }
        return enabled
    }

    private fun readBinaryStringFromSharedPrefs(context: Context, key: String): String? {
        // Android's default shared preferences use this file name, the package name plus
        // "_preferences", opened in private mode.
        val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        // The null default lets callers tell an absent key from a stored value.
        val binaryString = preferences.getString(key, null)
        if (binaryString == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Value for $key not found in shared preferences"))
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Found binary string for key $key:\n$binaryString"))
            }
        }
        return binaryString
    }

    /**
     * These are the preference keys under which the bit strings are read.
     */
    companion object {
        private const val IAB_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        private const val IAB_VENDOR_LEGITIMATE_INTERESTS = "IABTCF_VendorLegitimateInterests"
        private const val IAB_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests"
        private const val IAB_PURPOSE_CONSENTS= "IABTCF_PurposeConsents"
        private const val IAB_SPECIAL_FEATURES_OPT_INS = "IABTCF_SpecialFeaturesOptIns"
    }
}
