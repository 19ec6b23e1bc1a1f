/*
 * Holds process-wide Bluestack state, with every method synchronized on this object. initialize
 * fixes one appId for the process and initialises the SDK once. createMngPreference builds request
 * preferences from consent-gated location and from keyword and content-URL targeting. The
 * placement list lets callers claim a placement id, rejects a second claim of the same id, and
 * releases the id on removal.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.content.Context
import android.location.Location
import android.text.TextUtils
import android.util.Log

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.mngads.MNGAdsFactory
import com.mngads.util.MNGPreference

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object BluestackHelper {
    /**
     * Placement ids currently claimed; addPlacementIdInUse keeps it free of duplicates.
     */
    private val placementsIdInUse = mutableListOf<String>()

    /**
     * Assigned only in initialize; once set, every other appId is rejected.
     */
    private var appIdInUse: String? = null

    @Synchronized
    fun initialize(
        context: Context,
        appId: String
    ): Boolean {
        // Example: initialising with "A" and then "B" returns false for "B", while "A" again
        // returns true.
        if (appIdInUse != null && appIdInUse != appId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        BluestackHelper::class.java,
                        "Bluestack already initialized with different appId. Check your network key configuration."
                    )
                )
            }
            return false
        }
        appIdInUse = appId

        // Repeated calls with the same appId do not re-initialise the SDK.
        if (!MNGAdsFactory.isInitialized()) {
            MNGAdsFactory.initialize(context, appId)
        }
        return true
    }

    @Synchronized
    fun createMngPreference(activity: Activity, targetingInformation: TargetingInformation?): MNGPreference? {
        var mngPreference: MNGPreference? = null
        // Location is used when consent is not required, when the consent string is version 2, or
        // when BLUESTACK consent is anything but WITHHELD.
        val useLocation =
            !ConsentHelper.isConsentRequired || ConsentHelper.consentStringVersion == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 || ConsentHelper.getConsentForNetwork(
                AdNetwork.BLUESTACK
            ) != NonIABConsent.WITHHELD
        val location: Location? = if (useLocation) LocationUtils.getLocation() else null
        // Returns null when neither location nor targeting information is available.
        if (location != null || targetingInformation != null) {
            mngPreference = MNGPreference()

            if (location != null) {
                mngPreference.setLocation(location, 1, activity)
            }

            // Example: {"a": ["1","2"], "b": ["x"]} becomes "a=1;a=2;b=x"; with an empty map no
            // keyword is set.
            targetingInformation?.keywordTargetingMap?.let { targetingMap ->
                targetingMap.values.forEach { _ ->
                    val listOfKeyValuePairs = targetingMap
                        .flatMap { entry ->
                            entry.value.map { value ->
                                "${entry.key}=$value"
                            }
                        }
                    val keywords = TextUtils.join(";", listOfKeyValuePairs)
                    mngPreference.keyword = keywords
                }
            }

            targetingInformation?.contentTargetingUrl?.let {
                mngPreference.contentUrl = it
            }
        }
        return mngPreference
    }

    @Synchronized
    fun addPlacementIdInUse(placementId: String): Boolean {
        // Returns false and logs a warning for a duplicate id, leaving the list unchanged.
        return if (placementsIdInUse.contains(placementId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(BluestackHelper::class.java, "Bluestack already used the same placementId.")
                )
            }
            false
        } else {
            placementsIdInUse.add(placementId)
            true
        }
    }

    @Synchronized
    fun removePlacementIdInUse(placementId: String) {
        // Removes one occurrence, and does nothing if the id is absent.
        placementsIdInUse.remove(placementId)
    }

}
