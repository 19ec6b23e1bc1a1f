/*
 * Works out consent for ad networks outside the IAB framework from the additional-consent string
 * in the app's default shared preferences. Call updateMorePartnersData first: it parses the stored
 * string into a cached list of provider ids. getConsentForNetwork then maps each network to a
 * fixed numeric provider id and reports OBTAINED or WITHHELD depending on whether that id is in
 * the list. It reports UNKNOWN when the list was never built or no string was stored, and when the
 * network has no mapping.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent

object ConsentVendorsHandler {

    const val MORE_PARTNERS_STRING_KEY = "IABTCF_AddtlConsent"
    /**
     * Null until updateMorePartnersData finds a stored string; while null, every mapped network
     * resolves to UNKNOWN.
     */
    private var enabledAdditionalPartners: List<String>? = null

    fun getConsentForNetwork(network: AdNetwork): NonIABConsent {
        return when (network) {
            AdNetwork.APPLOVIN,
            AdNetwork.APPLOVINMAX -> readConsentForProviderId(1301)
            AdNetwork.FACEBOOK -> readConsentForProviderId(89)
            AdNetwork.PUBNATIVE -> readConsentForProviderId(2977)
            AdNetwork.IRONSOURCENEW -> readConsentForProviderId(2878)
            AdNetwork.UNITY -> readConsentForProviderId(3234)
            AdNetwork.VUNGLE2 -> readConsentForProviderId(2707)
            AdNetwork.KIDOZ -> readConsentForProviderId(3183)
            else -> {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "No mapping for network $network available, treating consent as unknown"))
                }
                NonIABConsent.UNKNOWN
            }
        }
    }

    fun updateMorePartnersData(context: Context) {
        val sharedPrefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        val morePartnersConsentString = sharedPrefs.getString(MORE_PARTNERS_STRING_KEY, null)
        // Cleared before parsing so ids from an earlier call do not linger after the stored string
        // is removed.
        enabledAdditionalPartners = null
        if (morePartnersConsentString != null) {
            // provider ids are the dot-separated part between the first and second '~'
            val providerIds = morePartnersConsentString.substringAfter("~").substringBefore("~").split("\\.".toRegex())
            enabledAdditionalPartners = providerIds
        } else if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "No more partners string found"))
        }
    }

    private fun readConsentForProviderId(id: Int): NonIABConsent {
        return enabledAdditionalPartners?.let {
            // Matches whole list elements as strings, so id 130 is not found in a list holding
            // only "1301".
            if (it.contains(id.toString())) {
                NonIABConsent.OBTAINED
            } else {
                NonIABConsent.WITHHELD
            }
        } ?: run {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "Enabled additional partners list is not available"))
            }
            return NonIABConsent.UNKNOWN
        }
    }
}
