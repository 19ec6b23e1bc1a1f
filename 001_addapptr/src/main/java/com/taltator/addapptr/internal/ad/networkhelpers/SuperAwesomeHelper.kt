/*
 * Starts the SuperAwesome SDK with the shared debug flag and turns the numeric ad id into a
 * placement id, so "4321" becomes 4321.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import tv.superawesome.sdk.publisher.AwesomeAds

@RestrictTo(LIBRARY_GROUP_PREFIX)
object SuperAwesomeHelper {
    /**
     * Read on every call, so a change applies at the next init.
     */
    var debugEnabled = false

    fun initAndExtractPlacementId(activity: Activity, adId: String): ActionResult<Int> {
        // Runs before parsing, so the SDK is started even when the ad id then fails to parse as an
        // integer.
        AwesomeAds.init(activity, debugEnabled)
        val placementId: Int = try {
            adId.toInt()
        } catch (e: NumberFormatException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(SuperAwesomeHelper::class.java, "cannot parse integers for SuperAwesome config"))
            }
            return ActionResult.Error("Cannot parse adId.")
        }
        return ActionResult.Success(placementId)
    }
}
