package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings

/**
 * Holds one Vungle app ID per process; the first successful parse sets it, and every later request
 * must use the same one.
 */
internal object VungleHelper {
    private var appId: String? = null
    var usedChildDirectedStatus: Boolean? = null
        private set

    fun makeRequest(activity: Activity, adId: String, listener: LoadListener): Boolean {
        val adIdParts = adId.split(":".toRegex())
        val appIdKeyPart: String
        val placementIdKeyPart: String

        // Accepts "type:app:placement" (the first part is ignored, as are parts beyond the third)
        // or "app:placement".
        if (adIdParts.size >= 3) {
            @Suppress("UNUSED_VARIABLE")
            val adType = adIdParts[0]
            appIdKeyPart = adIdParts[1]
            placementIdKeyPart = adIdParts[2]
        } else if (adIdParts.size == 2) {
            appIdKeyPart = adIdParts[0]
            placementIdKeyPart = adIdParts[1]
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        VungleHelper::class.java,
                        "not enough arguments for Vungle " +
                                "config! Check your network key configuration."
                    )
                )
            }
            listener.onFailed("adId doesn't have two required parts")
            return false
        }
        // The SDK is initialized only once, so a second app ID cannot be served and is rejected.
        if (appId != null && appIdKeyPart != appId) {
            listener.onFailed("Vungle ad is already initialized with different appId.")
            return false
        }

        // appId is stored before init finishes, so a request that arrives meanwhile takes the else
        // branch and fails as still initializing.
        if (appId == null) {
            appId = appIdKeyPart
            // COPPA status is applied only at init; later changes to the child-directed flag are
            // not pushed, so this records the value the SDK actually got.
            usedChildDirectedStatus = ChildNetworkStopList.isChildDirected
            VunglePrivacySettings.setCOPPAStatus(ChildNetworkStopList.isChildDirected)
            val applicationContext = activity.applicationContext
            VungleAds.init(
                applicationContext,
                appId!!,
                object : InitializationListener {
                    override fun onSuccess() {
                        // Consent is applied before reporting success, so the caller's load runs
                        // with current privacy settings.
                        updateConsentStatus()
                        listener.onSucceeded(placementIdKeyPart)
                    }

                    override fun onError(vungleError: VungleError) {
                        listener.onFailed("Failed to initialize: ${vungleError.localizedMessage}")
                    }
                })
        } else {
            updateConsentStatus()
            if (VungleAds.isInitialized()) {
                listener.onSucceeded(placementIdKeyPart)
            } else {
                listener.onFailed("Vungle is currently initializing for different ad")
            }
        }

        // True only means the request was accepted; the outcome always arrives through the
        // listener, possibly synchronously and as a failure.
        return true
    }

    internal fun updateConsentStatus() {
        // CCPA
        val hasCCPAConsent = ConsentHelper.getHasCCPAConsent()
        // Unknown CCPA consent leaves the SDK's previous setting unchanged.
        if (hasCCPAConsent != null) {
            VunglePrivacySettings.setCCPAStatus(hasCCPAConsent)
        }

        // GDPR
        if (ConsentHelper.isConsentRequired) {
            // Consent states other than obtained or withheld leave the GDPR status untouched.
            if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE2) === NonIABConsent.OBTAINED) {
                VunglePrivacySettings.setGDPRStatus(true, "1.0.0")
            } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE2) === NonIABConsent.WITHHELD) {
                VunglePrivacySettings.setGDPRStatus(false, "1.0.0")
            }
        }
    }

    interface LoadListener {
        fun onSucceeded(placementId: String)
        fun onFailed(reason: String)
    }
}
