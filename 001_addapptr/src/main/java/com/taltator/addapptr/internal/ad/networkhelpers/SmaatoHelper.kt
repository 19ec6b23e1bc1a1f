/*
 * Splits a Smaato ad id into an ad space id and a publisher id, and starts the Smaato SDK once,
 * for the first publisher id seen. It also copies user targeting into the SDK's global settings.
 * The publisher id is kept in shared object state, so a later call with a different id only logs a
 * warning and keeps the first one. The child-directed flag is sent again on every successful
 * parse, while the log level is fixed when the SDK is first started.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.smaato.sdk.core.Config
import com.smaato.sdk.core.Gender
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.core.log.LogLevel
import java.util.Calendar

@RestrictTo(LIBRARY_GROUP_PREFIX)
object SmaatoHelper {

    /**
     * Read only when the SDK is first started, so changing it afterwards has no effect on the
     * running SDK.
     */
    var enableDebugLog = false
    /**
     * Null until the first valid ad id arrives, and stays set for the life of the process.
     */
    private var publisherIdInUse: String? = null

    // adId format: "adSpaceId:publisherId"
    @Synchronized
    fun initAndExtractAdSpaceId(adId: String, application: Application): ActionResult<String> {
        val adIdParts = adId.split(":")
        // Extra parts are ignored, so "111:222:x" gives ad space "111" and publisher "222", while
        // "111" alone gives an Error.
        if (adIdParts.size >= 2) {
            val adSpaceId = adIdParts[0]
            val publisherId = adIdParts[1]
            if (publisherIdInUse != null && publisherIdInUse != publisherId) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(SmaatoHelper::class.java, "Smaato already initialized with different publisherId. Check your network key configuration."))
                }
            }
            if (publisherIdInUse == null) {
                publisherIdInUse = publisherId
                val logLevel = if (enableDebugLog) LogLevel.DEBUG else LogLevel.INFO
                val config = Config.builder()
                        .setHttpsOnly(true)
                        .setLogLevel(logLevel)
                        .build()
                SmaatoSdk.init(application, config, publisherIdInUse!!)
            }
            SmaatoSdk.setCoppa(ChildNetworkStopList.isChildDirected())
            return ActionResult.Success(adSpaceId)
        }
        if (Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, Logger.formatMessage(SmaatoHelper::class.java, "Not enough arguments for Smaato config! Check your network key configuration."))
        }
        return ActionResult.Error("AdId does not have two required parts")
    }

    fun setTargeting(targetingInformation: TargetingInformation?) {
        if (targetingInformation == null) return
        val userTargeting = targetingInformation.userTargeting ?: return
        val yearOfBirth = userTargeting.yearOfBirth
        if (yearOfBirth != null) {
            // Age is the current calendar year minus the birth year, with no regard to month or
            // day.
            SmaatoSdk.setAge(Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth)
        }
        val gender = userTargeting.gender
        if (gender != null) {
            // OTHER, or any value other than MALE and FEMALE, becomes null, and that null is still
            // passed to setGender.
            val smaatoGender = when (gender) {
                AATKitGender.MALE -> Gender.MALE
                AATKitGender.FEMALE -> Gender.FEMALE
                else -> null
            }
            SmaatoSdk.setGender(smaatoGender)
        }
        val keywords = userTargeting.keywords
        if (keywords != null) {
            SmaatoSdk.setKeywords(keywords.joinToString(","))
        }
    }
}
