/*
 * Builds the query parameters and endpoint for a SpotX VAST ad request. putSDKRequestParameters
 * stores the ad key as the channel ID and fills the device, location and consent fields.
 * getBaseUrl appends that stored ID, so putSDKRequestParameters must run first.
 */
package com.taltator.addapptr.internal.ad.vast

import android.location.Location
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.LocationUtils

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SpotXVASTAd : VASTAd() {
    /**
     * Written by putSDKRequestParameters and read by getBaseUrl.
     */
    private var channelId: String? = null

    override fun putSDKRequestParameters(map: MutableMap<String, String>, adId: String?) {
        // A null ad key throws here rather than producing a URL without a channel.
        channelId = adId ?: run {
            throw IllegalArgumentException("Error in ad key, the channel ID is null!")
        }
        map["cb"] = randomValue.toString()

        // Without any consent for SpotX, send a zeroed ID and no location
        var location: Location? = null
        // The zeroed ID is used only when consent is required, there is no IAB consent string and
        // SpotX consent is WITHHELD; in every other case the real ID and the location are read.
        val advertisingIdString = if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentString() == null &&
            ConsentHelper.getConsentForNetwork(AdNetwork.SPOTX) == NonIABConsent.WITHHELD) {
            AdvertisingIdHelper.zeroUuid
        } else {
            location = LocationUtils.getLocation()
            AdvertisingIdHelper.advertisingIdString
        }
        // If no ID is available, device[ifa] is left out.
        advertisingIdString?.let {
            map["device[ifa]"] = it
        }
        map["device[lmt]"] = if (AdvertisingIdHelper.isLimitAdTrackingEnabled) "1" else "0"
        location?.let {
            map["device[geo][lat]"] = it.latitude.toString()
            map["device[geo][lon]"] = it.longitude.toString()
        }
        map["regs[gdpr]"] = if (ConsentHelper.isConsentRequired) "1" else "0"
        // An IAB consent string takes precedence; otherwise OBTAINED gives "1", WITHHELD gives
        // "0", and any other state omits user[consent].
        ConsentHelper.getConsentString()?.let {
            map["user[consent]"] = it
        } ?: run {
            if (ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.OBTAINED) {
                map["user[consent]"] = "1"
            } else if (ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD) {
                map["user[consent]"] = "0"
            }
        }
    }

    override fun putDefaultRequestParameters(map: MutableMap<String, String>) {
        val packageName: String = activity.applicationContext.packageName
        map["app[bundle]"] = packageName
        map["app[name]"] = getApplicationName(activity)
    }

    override fun putGeneralRequestParametersMap(
        map: MutableMap<String, String>,
        generalRequestParams: VASTRequestParameters,
    ) {
    }

    override fun getBaseUrl(): String {
        // For example, channel ID 12345 gives .../vast/2.0/12345.
        return BASE_URL + channelId
    }

    companion object {
        private const val BASE_URL = "https://search.spotxchange.com/vast/2.0/"
    }
}
