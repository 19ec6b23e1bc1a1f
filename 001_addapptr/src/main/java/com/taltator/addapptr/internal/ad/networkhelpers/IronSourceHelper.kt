/*
 * Drives ironSource in demand-only mode for the whole process. The first well-formed ad id passed
 * to initAndExtractInstanceId initialises the SDK with its app key, and that key is remembered.
 * Later ids must carry the same key or they get an error. Every successful call also resends the
 * child-directed metadata and returns the instance id for loading. Activity resume and pause are
 * forwarded with exceptions logged instead of thrown. setupTargeting builds a segment from age and
 * gender and picks a user id.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log

import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceSegment

import java.util.Calendar

object IronSourceHelper {
    /**
     * Null until the first valid ad id; after that it is never cleared, so the SDK is initialised
     * at most once through this object.
     */
    private var usedAppKey: String? = null

    fun onActivityResume(activity: Activity) {
        try {
            // Exceptions from the SDK are caught and logged here, so a lifecycle callback does not
            // propagate them to the host activity.
            IronSource.onResume(activity)
        } catch (exception: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        IronSourceHelper::class.java,
                        "Failed to pass activity resume to ironSource"
                    ),
                    exception
                )
            }
        }
    }

    fun onActivityPause(activity: Activity) {
        try {
            IronSource.onPause(activity)
        } catch (exception: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        IronSourceHelper::class.java,
                        "Failed to pass activity pause to ironSource"
                    ),
                    exception
                )
            }
        }
    }

    /**
     * Example: "key1:inst7" gives app key "key1" and Success("inst7"). Parts past the second are
     * ignored, so "a:b:c" yields "b". "key1" alone, or an empty string, splits into one part and
     * returns an error.
     */
    fun initAndExtractInstanceId(activity: Activity, adId: String): ActionResult<String> {
        // adId format: <appKey>:<instanceId>
        val adIdParts = adId.split(":".toRegex()).toTypedArray()
        if (adIdParts.size >= 2) {
            val appKey = adIdParts[0]
            val instanceId = adIdParts[1]
            // A stored key that differs returns an error without touching the SDK; a matching key
            // skips init and continues.
            usedAppKey?.let {
                if (it != appKey) {
                    return ActionResult.Error("ironSource already initialized with different appId")
                }
            } ?: run {
                IronSource.initISDemandOnly(activity, appKey)
                usedAppKey = appKey
            }
            // Sent on every successful call, including those that skipped init, so a changed
            // child-directed setting reaches the SDK.
            IronSource.setMetaData("is_child_directed", if (ChildNetworkStopList.isChildDirected()) "true" else "false")
            return ActionResult.Success(instanceId)
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(IronSourceHelper::class.java, "Not enough arguments for ironSource config! Check your network key configuration.")
                )
            }
            return ActionResult.Error("AdId does not have two required parts")
        }
    }

    fun setupTargeting(targetingInformation: TargetingInformation?, info: RewardedAdSSVInfo? = null) {
        var ironSourceSegment: IronSourceSegment? = null
        // A segment is created whenever userTargeting exists, even with no birth year or gender.
        // In that case it is set with a null gender and no age. Age uses the calendar-year
        // difference, as for InMobi.
        targetingInformation?.userTargeting?.let {
            it.yearOfBirth?.let { year ->
                ironSourceSegment = IronSourceSegment()
                ironSourceSegment?.setAge(Calendar.getInstance().get(Calendar.YEAR) - year)
            }
            val gender = it.gender
            if (ironSourceSegment == null) {
                ironSourceSegment = IronSourceSegment()
            }
            val genderToSave = when (gender) {
                AATKitGender.MALE -> "male"
                AATKitGender.FEMALE -> "female"
                else -> null
            }
            ironSourceSegment?.setGender(genderToSave)
        }
        ironSourceSegment?.let { IronSource.setSegment(it) }
        // The user id from the SSV info wins; the targeting userID is used only when the info or
        // its userId is null.
        info?.userId?.let {
            IronSource.setUserId(info.userId)
        } ?: run {
            targetingInformation?.userTargeting?.userID?.let {
                IronSource.setUserId(targetingInformation.userTargeting?.userID)
            }
        }
    }
}
