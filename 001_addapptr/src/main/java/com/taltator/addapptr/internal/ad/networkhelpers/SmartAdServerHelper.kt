/*
 * Parses a colon-separated SmartAdServer ad id and configures the shared SAS configuration with
 * its site id. It then bundles the parsed ids with keyword targeting and an optional supply chain
 * string for the caller. Each failing step returns an Error instead of throwing, so the caller
 * gets either all five arguments or a message.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX
import com.taltator.addapptr.internal.SupplyChainData
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.smartadserver.android.library.coresdkdisplay.util.SCSConfiguration
import com.smartadserver.android.library.util.SASConfiguration

@RestrictTo(LIBRARY_GROUP_PREFIX)
object SmartAdServerHelper {

    class SmartAdServerArguments(
            val siteId: Int,
            val pageId: String,
            val formatId: Int,
            val target: String,
            val supplyChainObject: String?
    )

    fun initAndPrepareSmartAdServerArguments(
        context: Context,
        adId: String,
        targetingInformation: TargetingInformation?,
        supplyChainData: SupplyChainData?
    ): ActionResult<SmartAdServerArguments> {
        var siteId = 0
        var pageId = ""
        var formatId = 0
        val adIdParts = adId.split(":")
        /**
         * Only the third to fifth parts are read, so "a:b:12:home:345" gives format 12, page
         * "home" and site 345.
         */
        if (adIdParts.size < 5) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(SmartAdServerHelper::class.java, "not enough arguments for SmartAdServer config"))
            }
            return ActionResult.Error("Not enough arguments in adId.")
        }

        try {
            // Both integer parts must parse, and a non-numeric format id or site id ends the call
            // before the SDK is touched.
            formatId = adIdParts[2].toInt()
            pageId = adIdParts[3]
            siteId = adIdParts[4].toInt()
        } catch (e: NumberFormatException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(SmartAdServerHelper::class.java, "cannot parse integers for SmartAdServer config"))
            }
            return ActionResult.Error("Cannot parse adId.")
        }
        try {
            // The configuration is set on every call, and location detection follows the current
            // geo tracking setting each time.
            SASConfiguration.getSharedInstance().configure(context, siteId)
            SASConfiguration.getSharedInstance()
                    .setAutomaticLocationDetectionAllowed(LocationUtils.isGeoTrackingEnabled())
        } catch (e: SCSConfiguration.ConfigurationException) {
            return ActionResult.Error(e.message ?: "Cannot configure SmartAdServer")
        }
        /**
         * Empty string when the targeting, the user targeting or the keywords are missing;
         * otherwise the keywords joined by commas.
         */
        val target = targetingInformation
                ?.userTargeting
                ?.keywords
                ?.joinToString(",")
                ?: ""
        /**
         * Builds a single-node chain from the domain and account id, so domain "d" and account "7"
         * give "1.0,1!d,7,1,,,".
         */
        val supplyChainObject = if (supplyChainData != null) {
            "1.0,1!${supplyChainData.domain},${supplyChainData.accountId},1,,,"
        } else {
            null
        }
        return ActionResult.Success(SmartAdServerArguments(siteId, pageId, formatId, target, supplyChainObject))
    }
}
