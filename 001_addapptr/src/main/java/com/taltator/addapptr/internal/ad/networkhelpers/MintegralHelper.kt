/*
 * Parses a colon-separated Mintegral network key, sets the shared Mintegral SDK's CCPA, TCF and
 * child-directed flags, initializes the SDK, and returns the placement and unit ids.
 * initAndExtractMintegralValues does this under the object's lock. isAppOpen separately reads an
 * app-open flag from a pipe-separated string.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.consent.TCF2ConsentReader
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.out.MBridgeSDKFactory

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object MintegralHelper {
    @Synchronized
    fun initAndExtractMintegralValues(application: Application, adId: String): ActionResult<MintegralValues> {
        // Kotlin's split keeps empty segments, so "a::c:d" still gives four parts with an empty
        // app key. Fewer than four parts fails before any SDK call.
        val adIdParts = adId.split(":".toRegex()).toTypedArray()
        if (adIdParts.size < 4) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(PubNativeHelper::class.java, "Not enough arguments for Mintegral config! Check your network key configuration."))
            }
            return ActionResult.Error("AdId does not have two required parts")
        }

        var appId: String
        var appKey: String
        var placementId: String
        var unitId: String

        // Exactly four parts map in order, e.g. "app:key:plc:unit". "x:app:key:plc:unit" yields
        // the same values, and parts after the fifth are ignored.
        if (adIdParts.size == 4) {
            appId = adIdParts[0]
            appKey = adIdParts[1]
            placementId = adIdParts[2]
            unitId = adIdParts[3]
        } else {
            // with more than four parts the first one is skipped
            appId = adIdParts[1]
            appKey = adIdParts[2]
            placementId = adIdParts[3]
            unitId = adIdParts[4]
        }

        val sdk: MBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        val map = sdk.getMBConfigurationMap(appId, appKey)

        val hasCCPAConsent = ConsentHelper.hasCCPAConsent
        // A null CCPA value leaves do-not-track as the SDK has it. Otherwise do-not-track is the
        // inverse of consent.
        if (hasCCPAConsent != null) {
            sdk.setDoNotTrackStatus(application, !hasCCPAConsent)
        }

        // 867 is the TCF vendor id checked for Mintegral
        val consentReader = TCF2ConsentReader(application)
        if (consentReader.consentForVendor(867)) {
            sdk.setConsentStatus(application, 1)
        } else {
            sdk.setConsentStatus(application, 0)
        }

        sdk.init(map, application)
        sdk.setCoppaStatus(application, ChildNetworkStopList.isChildDirected())

        return ActionResult.Success(MintegralValues(placementId, unitId))
    }

    fun isAppOpen(extraInfo: String?): Boolean {
        if (extraInfo == null) {
            return false
        }
        return try {
            // For "isAppOpen=1|x=2" the map holds isAppOpen to "1", so the result is true. A
            // segment without "=" throws on it[1] and ends in false. With a repeated key, the last
            // value wins.
            val keyValuePairs = extraInfo.split("\\|".toRegex()).map { it.split("=") }.associate { it[0] to it[1] }
            return keyValuePairs["isAppOpen"] == "1"
        } catch (e: Exception) {
            false
        }
    }

    data class MintegralValues(val placementId: String, val unitId: String)
}
