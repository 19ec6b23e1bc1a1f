/*
 * Prepares the Xandr (AppNexus) SDK and its ad views. initAndReconfigureConsent reads a numeric
 * memberId from the extraInfo string and initializes the SDK if it is not yet initialised. It then
 * passes the consent-required flag to the SDK, unless the consent string is version 2.
 * setUpTargeting copies keyword and user targeting from TargetingInformation onto a given AdView.
 * The two methods share no state and can be called in either order.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo

import com.appnexus.opensdk.ANGDPRSettings
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.XandrAd
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal object AppNexusHelper {

    fun initAndReconfigureConsent(context: Context, extraInfo: String?): Boolean {
        // A null extraInfo returns false before any SDK setup or consent update.
        if (extraInfo == null) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(AppNexusHelper::class.java, "Extra info is null, cannot obtain memberId"))
            }
            return false
        }
        try {
            // extraInfo has the form "key1=value1|key2=value2"
            val keyValuePairs = extraInfo.split("|").associate {
                // An entry with no '=' makes pair[1] throw, and the catch below turns that into
                // false. For example, "memberId=123|foo=bar" maps memberId to "123".
                val pair = it.split("=")
                pair[0] to pair[1]
            }
            // A missing memberId skips init but still returns true. A non-numeric memberId throws
            // NumberFormatException, which leads to a false result.
            keyValuePairs["memberId"]?.toInt()?.let {
                if (!XandrAd.isInitialised()) {
                    XandrAd.init(it, context, true, false, null)
                }
            }
        } catch (ex: Exception) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(AppNexusHelper::class.java, "Failed to parse extraInfo string as key-value pairs"), ex)
            }
            return false
        }
        // If setting the flag fails, the error is only logged and the method still returns true.
        if (ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            runCatching {
                ANGDPRSettings.setConsentRequired(context, ConsentHelper.isConsentRequired)
            }.onFailure { exception ->
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(ConsentHelper::class.java, "Exception when setting GDPR data for AppNexus: $exception"))
                }
            }
        }
        return true
    }

    fun setUpTargeting(adView: AdView, targetingInformation: TargetingInformation?) {
        targetingInformation?.run {
            keywordTargetingMap?.forEach {
                // Each keyword in a key's list is added as its own custom keyword under that key.
                for (keyword in it.value) {
                    adView.addCustomKeywords(it.key, keyword)
                }
            }
            userTargeting?.run {
                // The publisher id is set only if userID parses as an Int, so "abc" is skipped.
                userID?.toIntOrNull()?.let {
                    adView.setPublisherId(it)
                }
                gender?.let {
                    adView.setGender(
                        when (it) {
                            AATKitGender.MALE -> AdView.GENDER.MALE
                            AATKitGender.FEMALE -> AdView.GENDER.FEMALE
                            // OTHER has no matching AdView value, so it is sent as UNKNOWN.
                            AATKitGender.OTHER -> AdView.GENDER.UNKNOWN
                        }
                    )
                }
                yearOfBirth?.let {
                    adView.setAge(it.toString())
                }
            }
        }
    }
}
