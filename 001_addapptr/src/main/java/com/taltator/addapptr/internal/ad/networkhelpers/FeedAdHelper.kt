/*
 * Parses a FeedAd network key of the form clientToken:placementId, starts FeedAd with the token,
 * and turns targeting into user config and request options. Nothing is remembered between calls,
 * so FeedAd.init runs on every key that parses. createAdRequestOptions writes user data through
 * FeedAd.setConfig, which is global, so each call replaces the config set by the previous one.
 * That includes clearing it to null. It returns request options only when a content URL is
 * present. Both methods are synchronized on the object.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import androidx.annotation.RestrictTo
import com.feedad.android.AdRequestOptions
import com.feedad.android.FeedAd
import com.feedad.android.FeedAdConfig
import com.feedad.android.FeedAdSdkOptions
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import java.util.Calendar

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal object FeedAdHelper {

    /**
     * Initializes FeedAd SDK with the client token from [adId] ("clientToken:placementId")
     * and extracts placementId
     */
    @Synchronized
    fun initAndExtractPlacementId(application: Application, adId: String): String? {
        // "tok:42" gives token "tok" and placement "42". A key without a colon returns null rather
        // than an error result.
        val adIdParts = adId.split(":").toTypedArray()

        if (adIdParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) Logger.log(
                Log.WARN,
                Logger.formatMessage(
                    FeedAdHelper::class.java,
                    "Not enough arguments for FeedAd config! Check your network key configuration."
                )
            )
            return null
        }

        val clientToken = adIdParts[0]
        val placementId = adIdParts[1]

        // Location use is allowed only when LocationUtils reports geo tracking enabled, and
        // requests are not held back waiting for consent.
        val sdkOptions = FeedAdSdkOptions.newBuilder()
            .setEnableLogging(true)
            .setWaitForConsent(false)
            .setAllowLocationDataUsage(LocationUtils.isGeoTrackingEnabled())
            .build()
        FeedAd.init(application, clientToken, sdkOptions)

        return placementId
    }

    /**
     * Sets up the FeedAd FeedAdConfig based on TargetingInformation and builds RequestOptions
     */
    @Synchronized
    fun createAdRequestOptions(targetingInformation: TargetingInformation?, info: RewardedAdSSVInfo? = null): AdRequestOptions? {
        val userTargeting = targetingInformation?.userTargeting
        if (userTargeting != null) {
            val feedAdConfig = FeedAdConfig.newBuilder()

            // The SSV user id wins over the targeting userID when both exist.
            if (info != null) {
                feedAdConfig.setUserId(info.userId)
            } else {
                userTargeting.userID?.let {
                    feedAdConfig.setUserId(it)
                }
            }

            userTargeting.gender?.let { gender ->
                feedAdConfig.setUserGender(
                    when (gender) {
                        AATKitGender.MALE -> FeedAdConfig.UserGender.Male
                        AATKitGender.FEMALE -> FeedAdConfig.UserGender.Female
                        // FeedAd gets Unknown for OTHER.
                        AATKitGender.OTHER -> FeedAdConfig.UserGender.Unknown
                    }
                )
            }
            userTargeting.yearOfBirth?.let { yearOfBirth ->
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                // Age comes from calendar years only, so a user whose birthday is still to come
                // this year counts one year older.
                feedAdConfig.setUserAge(currentYear - yearOfBirth)
            }
            FeedAd.setConfig(feedAdConfig.build())
        } else {
            // Without user targeting, the SSV user id alone still goes into the config.
            if (info != null) {
                val config = FeedAdConfig.newBuilder().setUserId(info.userId).build()
                FeedAd.setConfig(config)
            } else {
                // A null config removes any user data left from an earlier request.
                FeedAd.setConfig(null)
            }
        }

        // Returns null when there is no content URL, even though the global config may have just
        // been set.
        return targetingInformation?.contentTargetingUrl?.let { contentTargetingUrl ->
            AdRequestOptions.Builder().setContentUrl(contentTargetingUrl).create()
        }
    }
}
