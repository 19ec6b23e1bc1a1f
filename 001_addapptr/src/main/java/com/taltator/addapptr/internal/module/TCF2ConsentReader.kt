/*
 * Answers per-id TCF 2 consent questions from five bit strings that the constructor reads once
 * from the app's default preferences file. Each public query pairs one cached string with an id
 * and delegates to isIdEnabledInBinaryString, which reads the character at position id - 1 as that
 * id's flag. Because the strings are captured at construction, later changes to the preferences
 * are not seen; a new reader must be built to pick them up. A missing string or an out-of-range id
 * answers false and is logged at error level.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.util.Log

internal class TCF2ConsentReader(context: Context) {

    companion object {
        private const val IAB_VENDOR_CONSENTS = "IABTCF_VendorConsents"
        private const val IAB_VENDOR_LEGITIMATE_INTERESTS = "IABTCF_VendorLegitimateInterests"
        private const val IAB_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests"
        private const val IAB_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
        private const val IAB_SPECIAL_FEATURES_OPT_INS = "IABTCF_SpecialFeaturesOptIns"
    }

    /**
     * These initializers run in declaration order during construction; the context is used only
     * here and is not kept.
     */
    private val vendorConsentsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_VENDOR_CONSENTS)
    private val vendorLegitimateInterestsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_VENDOR_LEGITIMATE_INTERESTS)
    private val purposeConsentsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_CONSENTS)
    private val purposeLegitimateInterestsBinaryString = readBinaryStringFromSharedPrefs(context, IAB_PURPOSE_LEGITIMATE_INTERESTS)
    private val specialFeaturesBinaryString = readBinaryStringFromSharedPrefs(context, IAB_SPECIAL_FEATURES_OPT_INS)

    /**
     * Example with binaryString "0110": id 2 reads index 1, '1', so true; id 4 reads '0', so
     * false; id 5 or id 0 is outside 1..4, so false with an error log. Any character other than
     * '1' counts as disabled.
     */
    private fun isIdEnabledInBinaryString(id: Int, binaryString: String?, nameOfCheckedValue: String): Boolean {
        // All ids in the TCF2 specification start with ID 1, we have to substract 1 for correct index
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(TCF2ConsentReader::class.java, "Checking consent for $nameOfCheckedValue id: $id"))
        }
        binaryString?.let {
            // The range check rejects zero, negative ids and ids past the string's end before
            // indexing, so no index exception can occur.
            if (id in 1..binaryString.length) {
                val consentStatus = binaryString[id - 1] == '1'

                val logStatus = if (consentStatus) {
                    "enabled"
                } else {
                    "disabled"
                }
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(TCF2ConsentReader::class.java, "$nameOfCheckedValue id: $id is $logStatus"))
                }
                return consentStatus
            }
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        TCF2ConsentReader::class.java,
                        "Index:$id not within bounds of the binary string of length:${binaryString.length}"
                    )
                )
            }
            return false
        }
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.log(Log.ERROR, Logger.formatMessage(this, "Required binary string is null"))
        }
        // A null string means the key was absent when the reader was built, so every id for that
        // category is denied.
        return false
    }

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
        return isIdEnabledInBinaryString(purposeId, purposeLegitimateInterestsBinaryString, "legitimate interest for purpose")
    }

    fun consentForSpecialFeature(featureId: Int): Boolean {
        return isIdEnabledInBinaryString(featureId, specialFeaturesBinaryString, "special feature")
    }

    /**
     * "<packageName>_preferences" is the file name Android uses for the default shared
     * preferences, where consent tools store the IABTCF_ keys. Returns null when the key is
     * absent; a found value is logged in full only at verbose level.
     */
    private fun readBinaryStringFromSharedPrefs(context: Context, key: String): String? {
        val value = context
            .getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
            .getString(key, null)
        if (value == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(TCF2ConsentReader::class.java, "Value for $key not found in shared preferences"))
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(TCF2ConsentReader::class.java, "Found binary string for key $key:\n$value"))
            }
        }
        return value
    }
}
