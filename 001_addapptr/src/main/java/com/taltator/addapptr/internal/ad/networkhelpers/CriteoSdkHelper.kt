/*
 * Splits a Criteo ad id into publisher id, ad unit and optional floor price. The first valid call
 * initializes the Criteo SDK, and its publisher id is kept for the life of the process. Any later
 * id with a different publisher id gets an Error result and causes no re-initialization.
 * debugEnabled is read only when the SDK is built, so it must be set before that first call.
 * Callers receive the ad unit and floor price wrapped in ActionResult.Success.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log

import androidx.annotation.RestrictTo

import com.criteo.publisher.Criteo
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal object CriteoSdkHelper {

    private var publisherIdInUse: String? = null
    var debugEnabled = false

    @Synchronized
    fun initAndPrepareCriteoSdkArguments(adId: String, application: Application): ActionResult<CriteoSdkArguments> {
        // Stays 0.0 when there is no third part. "pub:unit:0.5" gives 0.5, and "pub:unit" gives
        // 0.0.
        var cpmFloor = 0.0
        // adId has the form "publisherId:adUnit[:floorPrice]"
        val adIdParts = adId.split(":".toRegex()).toTypedArray()
        if (adIdParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(CriteoSdkHelper::class.java, "Not enough arguments for CriteoSDK config! Check your network key configuration."))
            }
            return ActionResult.Error("AdId does not have two required parts")
        }
        // Only the third part is read, so any parts after it are ignored.
        if (adIdParts.size > 2) {
            try {
                cpmFloor = adIdParts[2].toDouble()
            } catch (e: NumberFormatException) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(CriteoSdkHelper::class.java, "Failed to parse minimal price."))
                }
                return ActionResult.Error("Failed to parse minimal price.")
            }
        }
        val publisherId = adIdParts[0]
        val adUnit = adIdParts[1]
        // The format checks above run first, so a malformed id fails even when the SDK was already
        // initialized.
        if (publisherIdInUse != null && publisherIdInUse != publisherId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(CriteoSdkHelper::class.java, "CriteoSDK already initialized with different appId. Check your network key configuration."))
            }
            return ActionResult.Error("CriteoSDK already initialized with different appId.")
        }
        // Because the method is synchronized, two concurrent first calls cannot both build the
        // SDK. The id is recorded only after init returns.
        if (publisherIdInUse == null) {
            Criteo.Builder(application, publisherId).debugLogsEnabled(debugEnabled).init()
            publisherIdInUse = publisherId
        }
        return ActionResult.Success(
            CriteoSdkArguments(
                adUnit = adUnit,
                floorPrice = cpmFloor,
            )
        )
    }

    class CriteoSdkArguments(val adUnit: String, val floorPrice: Double)
}
