/*
 * Parses a "bundleId:placementId" network key for the Gravite RTB SDK. On success it first pushes
 * the current geo-tracking and child-directed settings into the global RTBSDKManager, then returns
 * the parsed pair. It also maps AATKitGender onto RTBGender.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBGender
import com.rtb.sdk.RTBSDKManager

object GraviteRTBHelper {
    data class ParsedKey(val bundleId: String, val placementId: Int)

    fun setUpAndParseKey(adId: String): ParsedKey? {
        val adIdParts = adId.split(":")
        /**
         * Parts beyond the second are ignored, so "app:12:extra" parses as bundle "app" and
         * placement 12.
         */
        return if (adIdParts.size >= 2) {
            val bundleId = adIdParts[0]
            // A non-numeric placement such as "app:abc" logs a warning and returns null from
            // setUpAndParseKey itself, so the RTBSDKManager flags below are left untouched.
            val placementId = try {
                adIdParts[1].toInt()
            } catch (e: NumberFormatException) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(this, "Error parsing key for Gravite RTB"),
                        e
                    )
                }
                return null
            }

            // These global flags are refreshed on every successful parse and on no failed one.
            RTBSDKManager.setUseGeoLocation(LocationUtils.isGeoTrackingEnabled)
            RTBSDKManager.setChildDirected(ChildNetworkStopList.isChildDirected())

            ParsedKey(bundleId, placementId)
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        this,
                        "Not enough arguments for Gravite RTB config! Check your network key configuration."
                    )
                )
            }
            null
        }
    }

    fun parseGenderToRTB(gender: AATKitGender?): RTBGender? {
        // A null gender, or any AATKitGender value not listed, yields null.
        return when (gender) {
            AATKitGender.MALE -> RTBGender.MALE
            AATKitGender.FEMALE -> RTBGender.FEMALE
            AATKitGender.OTHER -> RTBGender.OTHER
            else -> null
        }
    }
}
