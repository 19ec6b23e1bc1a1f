/*
 * Parses a Display.io network key of the form appId:placementId, starts the Display.io Controller
 * once with the first appId seen, and copies targeting values onto an ad request builder. The
 * appIdUsed field is shared state for every call. It is set before init reports back. Later calls
 * with the same appId return the placement at once, while a different appId is rejected. The
 * method is synchronized so that concurrent callers cannot both see a null appIdUsed and start the
 * SDK twice. setupTargeting does not depend on that state and sets only the non-null values.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import com.brandio.ads.Controller
import com.brandio.ads.exceptions.DIOError
import com.brandio.ads.listeners.SdkInitListener
import com.brandio.ads.request.AdRequestBuilder
import com.brandio.ads.request.Gender
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal object DisplayIoHelper {

    /**
     * The first accepted appId, which stays null until a key parses. It is never cleared, so the
     * whole process is tied to one appId.
     */
    private var appIdUsed: String? = null

    /**
     * Initializes Display.io sdk with the appId and extracts placementId from [adId] ("appId:placementId")
     */
    @Synchronized
    fun initializeAndExtractPlacementId(context: Context, adId: String): ActionResult<String> {
        // Splits at every colon, so "a:b:c" passes with "b" as the placement and "c" ignored,
        // while "a" alone fails the size check.
        val adIdParts = adId.split(":").toTypedArray()
        if (adIdParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) Logger.log(
                Log.WARN, Logger.formatMessage(DisplayIoHelper::class.java, "not enough arguments for Display.io config")
            )
            return ActionResult.Error("Not enough arguments in adId.")
        }
        // A different appId is refused even when its placement part is valid. The SDK is not
        // started again.
        if (appIdUsed != null && adIdParts[0] != appIdUsed) {
            // Only one appId can be used per app session
            if (Logger.isLoggable(Log.WARN)) Logger.log(
                Log.WARN,
                Logger.formatMessage(
                    DisplayIoHelper::class.java,
                    "Display.io already initialized with different appId. Check your network key configuration."
                )
            )
            return ActionResult.Error("Display.io already initialized with different appId.")
        }
        val placementId = adIdParts[1]

        if (appIdUsed != null) {
            // SDK already initialized, Controller.init should be called only once
            return ActionResult.Success(placementId)
        }

        // This is recorded before init runs, and failures arrive only in onInitError. A failed
        // init therefore still makes later calls return Success without retrying.
        appIdUsed = adIdParts[0]

        Controller.getInstance().let { ctrl ->
            ctrl.setMultipleProcessApp(true)
            ctrl.init(context, appIdUsed!!, object : SdkInitListener {
                override fun onInit() {
                    if (Logger.isLoggable(Log.DEBUG)) Logger.log(
                        Log.DEBUG, Logger.formatMessage(DisplayIoHelper::class.java, "Display.io SDK initialized")
                    )
                }

                // This is only logged. The caller has already received Success with the
                // placementId.
                override fun onInitError(error: DIOError) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.log(
                        Log.ERROR, Logger.formatMessage(DisplayIoHelper::class.java, "Display.io SDK failed to initialize: $error")
                    )
                }
            })
        }

        return ActionResult.Success(placementId)
    }

    /**
     * Sets up the Display.io ad request with targeting
     */
    fun setupTargeting(builder: AdRequestBuilder, targetingInformation: TargetingInformation?) = with(builder) {
        targetingInformation?.contentTargetingUrl?.let {
            setContentUrl(it)
        }
        targetingInformation?.userTargeting?.yearOfBirth?.let {
            setYob(it)
        }
        targetingInformation?.userTargeting?.userID?.let {
            setUserId(it)
        }
        targetingInformation?.userTargeting?.gender?.let {
            setGender(mapGender(it))
        }
        targetingInformation?.userTargeting?.keywords?.let {
            // Keywords go out as one comma-joined string, so ["news","sport"] becomes
            // "news,sport".
            setKeywords(it.joinToString(","))
        }
    }

    private fun mapGender(gender: AATKitGender) = when (gender) {
        AATKitGender.MALE -> Gender.M
        AATKitGender.FEMALE -> Gender.F
        // OTHER is sent as Gender.O.
        AATKitGender.OTHER -> Gender.O
    }
}
