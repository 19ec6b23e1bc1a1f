package com.taltator.addapptr.internal.ad.vast

import android.app.Activity
import android.location.Location
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.ad.vast.SmartAdServerVASTRequestParameters
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.VASTAd
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SmartAdServerVASTAd : VASTAd() {

    private var keywords: String? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        // check if SmartAD has targeting set
        val targetingInfo = getTargetingInformation()
        if (targetingInfo != null) {
            if (targetingInfo.hasKeywordTargeting()) {
                keywords = convertTargetingInformationToString(targetingInfo)
            }
        }
        return super.load(activity, adId, size)
    }

    /**
     * Non-numeric pairs come first and numeric pairs follow after ";|". For example, {sport=[golf,
     * tennis], age=[30]} gives "sport=golf;sport=tennis;|age=30". With no numeric values, the
     * result is just "sport=golf;sport=tennis".
     */
    private fun convertTargetingInformationToString(targetingInformation: TargetingInformation): String? {
        val list = mutableListOf<String>()
        val numericList = mutableListOf<String>()
        targetingInformation.keywordTargetingMap!!.forEach { (key, valueList) ->
            valueList.forEach {
                if (TextUtils.isDigitsOnly(it)) {
                    numericList.add("$key=$it")
                } else {
                    list.add("$key=$it")
                }
            }
        }
        var result = ""
        if (numericList.isEmpty()) {
            result += TextUtils.join(";", list)
        } else {
            result += TextUtils.join(";", list) + ";|" + TextUtils.join(";", numericList)
        }
        return result
    }

    override fun putSDKRequestParameters(map: MutableMap<String, String>, adId: String?) {
        if (adId == null) {
            throw IllegalArgumentException("Error, the ad key is null!")
        }
        // split the act value
        val ids = Regex(":").split(adId)
        if (ids.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for SmartAdServer config")
            }
            throw IllegalArgumentException("not enough arguments in adId.")
        }
        // add SmartAdServer specific params
        map["fmtid"] = ids[0]
        map["pgid"] = ids[1]
        map["siteid"] = ids[2]

        // add user id and geolocation informations
        var location: Location? = null
        // getZeroUuid is used, and location is never read, only when consent is required, no
        // consent string exists, and SmartAd consent is withheld. Every other case sends the
        // advertising id and location.
        val uuid =
            if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentString() == null && ConsentHelper.getConsentForNetwork(AdNetwork.SMARTAD) == NonIABConsent.WITHHELD) {
                AdvertisingIdHelper.getZeroUuid()
            } else {
                location = LocationUtils.getLocation()
                AdvertisingIdHelper.getAdvertisingIdString()
            }
        // If the id string is null, uid is left out.
        if (uuid != null)
            map["uid"] = uuid

        // add mandatory SmartAdServer params
        // count one visit per user
        map["oc"] = "1"
        // do not add fake banners
        map["pb"] = "0"
        // preload video
        map["ps"] = "1"
        // add timestamp
        map["tmstp"] = getRandomValue().toString()
        // the content network to display the ad. s = video, n = native
        map["vcn"] = "s"
        // visit
        map["visit"] = "M"

        // add targeting info
        if (keywords != null) {
            map["tgt"] = keywords as String
        }

        //add consents
        if (ConsentHelper.isConsentRequired()) {
            map["gdpr"] = "1"
            val consentString = ConsentHelper.getConsentString()
            // With consent required but no string available, gdpr=1 is sent without gdpr_consent.
            if (consentString != null) {
                map["gdpr_consent"] = consentString
            }
        } else {
            map["gdpr"] = "0"
        }

        // add mandatory locations params
        if (location != null) {
            // location is non-null only when the advertising-id branch above was taken.
            map["latitude"] = location.latitude.toString()
            map["longitude"] = location.longitude.toString()
        }
    }

    override fun putDefaultRequestParameters(map: MutableMap<String, String>) {
        // Smart requires app name param
        map["appname"] = getApplicationName(activity.applicationContext)
        // add mandatory SmartAdServer params
        map["buid"] = activity.applicationContext.packageName
        // Add mandatory html/h5 params
        map["ab"] = "1"
        // output format
        map["out"] = "vast2"
        // do not use VAF framework
        map["vaf"] = "0"
    }

    /**
     * This writes the same "ab" and "out" keys as putDefaultRequestParameters, so whichever of the
     * two runs later decides the value.
     */
    override fun putGeneralRequestParametersMap(map: MutableMap<String, String>, generalRequestParams: VASTRequestParameters) {
        // video type
        val videoTypeParameter = SmartAdServerVASTRequestParameters.convertVideoTypeToParameterValue(generalRequestParams.videoType)
        if (videoTypeParameter != null) {
            map["ab"] = videoTypeParameter
        }
        // VAST version
        if (generalRequestParams.VASTVersion != null) {
            // For example, a VASTVersion of 3 gives out=vast3.
            map["out"] = "vast${generalRequestParams.VASTVersion}"
        }
    }

    override val baseUrl: String
        get() = SMARTADSERVER_VAST_URL

    companion object {
        private const val SMARTADSERVER_VAST_URL = "https://diff.smartadserver.com/ac?"
    }
}
