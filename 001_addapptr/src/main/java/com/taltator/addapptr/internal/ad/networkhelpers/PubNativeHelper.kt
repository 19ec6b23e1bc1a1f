/*
 * Initializes HyBid for the PubNative network from a colon-separated "appToken:zoneId" key and
 * tracks which zone ids are currently claimed. initAndExtractZoneId records the token in
 * appTokenInUse and returns the zone id. addZoneIdInUse and removeZoneIdInUse keep one claim per
 * zone in zonesIdInUse. All three synchronize on the object.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.HyBid

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object PubNativeHelper {
    @Synchronized
    fun initAndExtractZoneId(application: Application, adId: String): ActionResult<String> {
        // Parts beyond the second are ignored, so "tok:zone:extra" gives token "tok" and zone
        // "zone".
        val adIdParts = adId.split(":".toRegex()).toTypedArray()
        if (adIdParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(PubNativeHelper::class.java, "Not enough arguments for PubNative config! Check your network key configuration."))
            }
            return ActionResult.Error("AdId does not have two required parts")
        }

        val appToken = adIdParts[0]
        val zoneId = adIdParts[1]

        // Initialization also reruns when HyBid reports itself uninitialized. In that case a new
        // token replaces the recorded one instead of being refused.
        if (appTokenInUse == null || !HyBid.isInitialized()) {
            appTokenInUse = appToken
            HyBid.initialize(appTokenInUse, application)
            HyBid.setCoppaEnabled(ChildNetworkStopList.isChildDirected())
            updateConsentSettings()
        } else if (appTokenInUse != appToken) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(PubNativeHelper::class.java, "PubNative already initialized with different appId. Check your network key configuration."))
            }
            return ActionResult.Error("PubNative already initialized with different appId.")
        }

        return ActionResult.Success(zoneId)
    }

    fun updateConsentSettings() {
        val consent = ConsentHelper.getConsentForNetwork(AdNetwork.PUBNATIVE)
        // UNKNOWN leaves HyBid's consent untouched. OBTAINED grants it and any other value denies
        // it. A null user data manager skips both.
        if (consent != NonIABConsent.UNKNOWN) {
            HyBid.getUserDataManager()?.run {
                if (consent == NonIABConsent.OBTAINED) {
                    grantConsent()
                } else {
                    denyConsent()
                }
            }
        }
    }

    private var appTokenInUse: String? = null

    @Synchronized
    fun addZoneIdInUse(zoneId: String): ActionResult<Nothing?> {
        // A zone already in the list is refused, so the same zone id cannot be claimed twice until
        // removeZoneIdInUse releases it. Removing an absent id does nothing.
        return if (zonesIdInUse.contains(zoneId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(PubNativeHelper::class.java, "PubNative already used the same zoneId."))
            }
            ActionResult.Error("PubNative already used the same zoneId.")
        } else {
            zonesIdInUse.add(zoneId)
            ActionResult.Success(null)
        }
    }

    @Synchronized
    fun removeZoneIdInUse(zoneId: String) {
        zonesIdInUse.remove(zoneId)
    }

    private val zonesIdInUse: MutableList<String> = ArrayList()
}
