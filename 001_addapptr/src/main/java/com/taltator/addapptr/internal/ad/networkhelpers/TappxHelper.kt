/*
 * Records the first Tappx app key and rejects later calls that use a different key. On each
 * accepted call it pushes the current child-directed and location settings to Tappx. Targeting
 * becomes an AdRequest only when it carries a gender or a birth year.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.tappx.sdk.android.AdRequest
import com.tappx.sdk.android.Tappx

@RestrictTo(LIBRARY_GROUP_PREFIX)
object TappxHelper {
    private var appKeyInUse: String? = null

    fun init(context: Context, adId: String): Boolean {
        // A mismatch returns false before any privacy setting is touched.
        if (appKeyInUse != null && appKeyInUse != adId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(TappxHelper::class.java, "Tappx already initialized with different app key. Check your network key configuration."))
            }
            return false
        }
        if (appKeyInUse == null) {
            appKeyInUse = adId
        }
        Tappx.setCoppaCompliance(context, ChildNetworkStopList.isChildDirected())
        Tappx.setCollectLocationEnabled(context, LocationUtils.isGeoTrackingEnabled())
        return true
    }

    fun createAdRequest(targetingInformation: TargetingInformation?): AdRequest? {
        if (targetingInformation == null) return null
        val userTargeting = targetingInformation.userTargeting ?: return null
        // Every gender, including OTHER, maps to a Tappx value, and only a missing gender gives
        // null.
        val gender = when (userTargeting.gender) {
            null -> null
            AATKitGender.MALE -> AdRequest.Gender.MALE
            AATKitGender.FEMALE -> AdRequest.Gender.FEMALE
            AATKitGender.OTHER -> AdRequest.Gender.OTHER
        }
        // The request is created only when needed: with no gender and no birth year the method
        // returns null, and with only a birth year the request holds just that.
        var adRequest: AdRequest? = null
        if (gender != null) {
            adRequest = AdRequest()
            adRequest.gender(gender)
        }
        val yearOfBirth = userTargeting.yearOfBirth
        if (yearOfBirth != null) {
            if (adRequest == null) {
                adRequest = AdRequest()
            }
            adRequest.yearOfBirth(yearOfBirth)
        }
        return adRequest
    }
}
