package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AdvertisingIdHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class GenericVastAd : VASTAd() {

    public override lateinit var baseUrl: String

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {

        val adIdComponents = Regex("\\?").split(adId)
        // An adId without '?' produces a single component, so the load fails and the listener is
        // notified.
        return if (adIdComponents.size > 1) {
            baseUrl = adIdComponents[0]
            super.load(activity, adIdComponents[1], size)
        } else {
            notifyListenerThatAdFailedToLoad("Failed to parse URL for Generic VAST ad.")
            false
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun getParamsMap(params: String): HashMap<String, String> {
        val paramsMap = super.getParamsMap(params)
        // An explicit iterator lets remove() drop the current entry during the loop without a
        // ConcurrentModificationException.
        with(paramsMap.iterator()) {
            forEach { entry ->
                val value = entry.value
                // Only values that exactly match a placeholder are replaced. All other values pass
                // through unchanged.
                when (value) {
                    "[consentSimpleBool]" -> {
                        when (ConsentHelper.getSimpleConsent()) {
                            NonIABConsent.OBTAINED -> {
                                entry.setValue("1")
                            }
                            NonIABConsent.WITHHELD -> {
                                entry.setValue("0")
                            }
                            NonIABConsent.UNKNOWN -> {
                                // When consent is unknown, the parameter is dropped rather than
                                // sent with a guessed value.
                                remove()
                            }
                        }
                    }
                    "[consentSimpleString]" -> {
                        when (ConsentHelper.getSimpleConsent()) {
                            NonIABConsent.OBTAINED -> {
                                entry.setValue("true")
                            }
                            NonIABConsent.WITHHELD -> {
                                entry.setValue("false")
                            }
                            NonIABConsent.UNKNOWN -> {
                                remove()
                            }
                        }
                    }
                    "[consentDetailedString]" -> {
                        val consentString = ConsentHelper.getConsentString()
                        if (consentString == null) {
                            // Without a consent string, the parameter is omitted entirely.
                            remove()
                        } else {
                            entry.setValue(consentString)
                        }
                    }
                    "[consentRequiredString]" -> {
                        entry.setValue(ConsentHelper.isConsentRequired().toString())
                    }
                    "[consentRequiredBool]" -> {
                        entry.setValue(if (ConsentHelper.isConsentRequired()) "1" else "0")
                    }
                    "[appBundle]" -> {
                        entry.setValue(activity.applicationContext.packageName)
                    }
                    "[appName]" -> {
                        entry.setValue(getApplicationName(activity))
                    }
                    "[timestamp]" -> {
                        entry.setValue(System.currentTimeMillis().toString())
                    }
                    "[random]" -> {
                        entry.setValue(getRandomValue().toString())
                    }
                    "[advertisingId]" -> {
                        // This is always filled from getZeroUuid, never from the device's
                        // advertising id.
                        entry.setValue(AdvertisingIdHelper.getZeroUuid())
                    }
                    "[limitAdTrackingBool]" -> {
                        // Convert bool to "0" or "1"
                        val boolValueAsString = if (AdvertisingIdHelper.isLimitAdTrackingEnabled()) "1" else "0"
                        entry.setValue(boolValueAsString)
                    }
                    "[limitAdTrackingString]" -> {
                        entry.setValue(AdvertisingIdHelper.isLimitAdTrackingEnabled().toString())
                    }
                    "[ip]" -> {
                        entry.setValue(AdRequestParams.getIP())
                    }
                    "[geoLong]", "[geoLat]" -> {
                        // Location placeholders are always removed, so no coordinates are sent.
                        remove()
                    }
                    "[userAgent]" -> {
                        val userAgent = System.getProperty("http.agent")
                        // If http.agent is unset, the literal "[userAgent]" placeholder stays in
                        // the request.
                        if (userAgent != null) {
                            entry.setValue(userAgent)
                        }
                    }
                }
            }
        }
        return paramsMap
    }

    /**
     * Generic VAST requests carry only the parameters from the adId query, so these hooks add
     * nothing.
     */
    override fun putSDKRequestParameters(map: MutableMap<String, String>, adId: String?) {
        // NOOP
    }

    override fun putDefaultRequestParameters(map: MutableMap<String, String>) {
        // NOOP
    }

    override fun putGeneralRequestParametersMap(map: MutableMap<String, String>, generalRequestParams: VASTRequestParameters) {
        // NOOP
    }
}
