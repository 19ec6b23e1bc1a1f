/*
 * Keeps one Vungle SDK setup per process and reports through a LoadListener when a placement can
 * be used. makeRequest splits an ad id of the form "appId:placement" or "type:appId:placement".
 * The first accepted id claims the shared appId and starts VungleAds.init. Later ids must match
 * that app id and succeed only once the SDK reports it is initialized. updateConsentStatus pushes
 * CCPA and GDPR values into the SDK before each success. The nested Bidding object goes through
 * makeRequest to get a bidding token and hands it, together with the key's ids, to an RTB signals
 * delegate.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import androidx.annotation.RestrictTo
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBDSP
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.VunglePrivacySettings

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object VungleHelper {
    private var appId: String? = null
    /**
     * Holds the child-directed flag taken when initialization starts. It is rewritten only when
     * appId is null, so it keeps the value from the latest setup attempt.
     */
    var usedChildDirectedStatus: Boolean? = null
        private set

    /**
     * Returns false only when the id is rejected at once, for too few parts or a clashing app id;
     * onFailed has already been called in that case. True means the result arrives through the
     * listener, which may still be onFailed.
     */
    fun makeRequest(activity: Activity, adId: String, listener: LoadListener): Boolean {
        val adIdParts = adId.split(":".toRegex())
        val appIdKeyPart: String
        val placementIdKeyPart: String

        // Examples: "x:app1:pl2" and "app1:pl2" both give appId app1 and placement pl2. Parts
        // after the third are ignored, and "app1" falls to the failure branch.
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
        // Only one app id can be active, so any request for a second app is refused while the
        // first is claimed.
        if (appId != null && appIdKeyPart != appId) {
            listener.onFailed("Vungle ad is already initialized with different appId.")
            return false
        }

        // appId is claimed before init runs, so a request made while init is still pending takes
        // the else branch and fails there.
        if (appId == null) {
            appId = appIdKeyPart
            usedChildDirectedStatus = ChildNetworkStopList.isChildDirected
            // The COPPA status is set before VungleAds.init, so the SDK starts with it.
            VunglePrivacySettings.setCOPPAStatus(ChildNetworkStopList.isChildDirected)
            val applicationContext = activity.applicationContext
            VungleAds.init(
                applicationContext,
                appId!!,
                object : InitializationListener {
                    override fun onSuccess() {
                        updateConsentStatus()
                        listener.onSucceeded(placementIdKeyPart)
                    }

                    override fun onError(vungleError: VungleError) {
                        // Clearing the claim lets the next makeRequest start initialization again,
                        // with any app id.
                        appId = null
                        listener.onFailed("Failed to initialize: ${vungleError.localizedMessage}")
                    }
                })
        } else {
            // Consent is refreshed on every request for the claimed app, not only at startup.
            updateConsentStatus()
            if (VungleAds.isInitialized()) {
                listener.onSucceeded(placementIdKeyPart)
            } else {
                listener.onFailed("Vungle is currently initializing for different ad")
            }
        }

        return true
    }

    internal fun updateConsentStatus() {
        // CCPA
        val hasCCPAConsent = ConsentHelper.getHasCCPAConsent()
        // A null CCPA value leaves the SDK's CCPA setting unchanged.
        if (hasCCPAConsent != null) {
            VunglePrivacySettings.setCCPAStatus(hasCCPAConsent)
        }

        // GDPR
        if (ConsentHelper.isConsentRequired) {
            // Only OBTAINED and WITHHELD change the SDK; any other consent value leaves its GDPR
            // status as it was.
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

    /**
     * Vungle as a bidder of Gravite RTB: the adapters collect signals through loadBiddingSignals and
     * then render the winning creative for parsedKey's placementReferenceId.
     */
    object Bidding {
        interface VungleBiddingAdapterInterface {
            var parsedKey: ParsedKey?
        }

        /**
         * placementReferenceId is the placement the ad objects load; placementId, appId and bundleId
         * go into the bid request.
         */
        class ParsedKey(
            val placementReferenceId: String,
            val placementId: String,
            val appId: String,
            val bundleId: String,
        )

        /**
         * These values are the keys of the signals map built in loadBiddingSignals.
         */
        enum class Constants(val value: String) {
            TOKEN("extvungletoken"),
            TAG_ID("extvungletagid"),
            APP_ID("extvungleappid"),
            BUNDLE_ID("extvunglebundleid"),
        }

        // The Vungle SDK is an optional dependency
        private val hasLibrary: Boolean by lazy {
            // Looking the class up by name lets parseKey return null instead of crashing when the
            // class is absent.
            try {
                Class.forName("com.vungle.ads.VungleAds")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }

        /**
         * Expected format: "<appId>:<placementReferenceId>:<placementId>:<bundleId>". Parts after the
         * fourth are ignored; a missing or empty part, or a missing Vungle library, gives null.
         */
        fun parseKey(key: String): ParsedKey? {
            if (!hasLibrary) {
                Logger.w(VungleHelper::class.java) { "Vungle library not available" }
                return null
            }
            val split = key.split(":")
            @Suppress("MagicNumber")
            if (split.size < 4 || split.take(4).any { it.isEmpty() }) {
                Logger.w(VungleHelper::class.java) { "Invalid key format: $key" }
                return null
            }
            return ParsedKey(
                placementReferenceId = split[1],
                placementId = split[2],
                appId = split[0],
                bundleId = split[3],
            )
        }

        /**
         * Initializes the SDK for the key's app (through makeRequest, so the one-app-id rule holds
         * here too), then hands the bidding token and the key's ids to signalsDelegate. Every failure
         * goes to didFailToCollectSignals.
         */
        fun loadBiddingSignals(
            activity: Activity?,
            parsedKey: ParsedKey?,
            signalsDelegate: RTBDSPDelegate?,
            adapterInstance: RTBDSP
        ) {
            if (parsedKey == null) {
                Logger.d(VungleHelper::class.java) { "Missing key" }
                signalsDelegate?.didFailToCollectSignals(adapterInstance, "Missing key")
                return
            }
            if (activity == null) {
                Logger.d(VungleHelper::class.java) { "Missing activity" }
                signalsDelegate?.didFailToCollectSignals(adapterInstance, "Missing activity")
                return
            }

            // Builds the two-part id that makeRequest accepts; appId "a1" and reference "r1" give
            // "a1:r1". The Boolean result is not needed, because every rejection also reaches
            // onFailed.
            val adId = "${parsedKey.appId}:${parsedKey.placementReferenceId}"
            makeRequest(activity, adId, object : LoadListener {
                override fun onSucceeded(placementId: String) {
                    // The token is requested only after the SDK reports success.
                    val token = VungleAds.getBiddingToken(activity)
                    if (token.isNullOrEmpty()) {
                        signalsDelegate?.didFailToCollectSignals(adapterInstance, "Vungle bidding token is empty")
                        return
                    }
                    // For example, token "t", placementId "p", appId "a" and bundleId "b" give
                    // extvungletoken=t, extvungletagid=p, extvungleappid=a and
                    // extvunglebundleid=b.
                    val signals: MutableMap<String, String> = mutableMapOf()
                    signals[Constants.TOKEN.value] = token
                    signals[Constants.TAG_ID.value] = parsedKey.placementId
                    signals[Constants.APP_ID.value] = parsedKey.appId
                    signals[Constants.BUNDLE_ID.value] = parsedKey.bundleId
                    signalsDelegate?.didCollectSignals(adapterInstance, signals)
                }

                override fun onFailed(reason: String) {
                    signalsDelegate?.didFailToCollectSignals(adapterInstance, reason)
                }
            })
        }
    }
}
