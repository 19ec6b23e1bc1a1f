/*
 * Connects the ad library to the Moloco SDK. It checks once whether the Moloco classes are
 * present, splits a configured key into an app ID and an ad unit ID, starts the SDK and pushes
 * privacy settings. parseKey returns null for every key while the library is absent. initialize
 * skips the SDK call when the SDK already reports itself initialized, and passes the result to
 * InitializeListener. updateConsentStatus reads consent and child-directed state from
 * ConsentHelper and ChildNetworkStopList at the moment it is called, so the SDK's settings match
 * that state only as of that call.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.init.MolocoInitParams
import com.moloco.sdk.publisher.privacy.MolocoPrivacy

object MolocoBiddingHelper {
    /**
     * Receives the outcome of initialize: onSucceeded at once if the SDK is already initialized,
     * otherwise whatever the SDK's status callback reports.
     */
    interface InitializeListener {
        fun onSucceeded()

        fun onFailed(reason: String)
    }

    interface MolocoBiddingAdapterInterface {
        var appId: String?
        var adUnitId: String?
    }

    enum class Constants(val value: String) {
        AD_ID("extmolocotagid"),
        BID_TOKEN("extmolocobidtoken"),
        APP_KEY("extmolocoappkey"),
    }

    const val molocoMediationName = ""

    private var _hasMolocoLibrary: Boolean? = null

    private val hasMolocoLibrary: Boolean
        get() {
            // The reflective lookup runs only while the cache is null, so after the first
            // successful check later reads return the stored answer.
            if (_hasMolocoLibrary == null) {
                val hasLibrary =
                    try {
                        Class.forName("com.moloco.sdk.publisher.Moloco")
                        true
                    } catch (e: ClassNotFoundException) {
                        false
                    }
                _hasMolocoLibrary = hasLibrary
            }
            return _hasMolocoLibrary ?: false
        }

    /**
     * Drops everything from the first hyphen onward; a version string with no hyphen comes back
     * whole.
     */
    fun getVersion() = AATKit.getVersion().substringBefore('-')

    fun initialize(
        context: Context,
        appKey: String,
        listener: InitializeListener,
    ) {
        if (Moloco.isInitialized()) {
            listener.onSucceeded()
            return
        }

        val mediationInfo = MediationInfo(molocoMediationName)
        val initParams = MolocoInitParams(context, appKey, mediationInfo)
        Moloco.initialize(initParams) { status ->
            if (status.initialization == Initialization.SUCCESS) {
                listener.onSucceeded()
            } else {
                listener.onFailed("Moloco SDK failed to initialize with error: ${status.description}")
            }
        }
    }

    class ParsedKey(val appId: String, val adUnitId: String)

    fun parseKey(key: String): ParsedKey? {
        @Suppress("MagicNumber")
        if (!hasMolocoLibrary) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(MolocoBiddingHelper::class.java, "MolocoBidding library not available"),
                )
            }
            return null
        }
        val parts = key.split(":")
        /**
         * Splitting on colons must give at least three parts. Any parts after the third are
         * ignored.
         */
        if (parts.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(MolocoBiddingHelper::class.java, "Invalid key format: $key"),
                )
            }
            return null
        }
        /**
         * The first two parts are joined back with a colon to form the app ID. For example,
         * "a:b:c:d" gives appId "a:b" and adUnitId "c".
         */
        val appId = "${parts[0]}:${parts[1]}"
        val adUnitId = parts[2]
        return ParsedKey(appId, adUnitId)
    }

    fun updateConsentStatus() {
        // Per-network consent is used only when consent is required and the consent string version
        // is not version 2. Otherwise only the age-restriction flag is passed.
        if (ConsentHelper.isConsentRequired && ConsentHelper.consentStringVersion !=
            ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
        ) {
            val consent =
                ConsentHelper.getConsentForNetwork(AdNetwork.MOLOCOBIDDING) ==
                    NonIABConsent.OBTAINED
            val privacySettings = MolocoPrivacy.PrivacySettings(consent, ChildNetworkStopList.isChildDirected)
            MolocoPrivacy.setPrivacy(privacySettings)
        } else {
            val privacySettings =
                MolocoPrivacy.PrivacySettings(isAgeRestrictedUser = ChildNetworkStopList.isChildDirected)
            MolocoPrivacy.setPrivacy(privacySettings)
        }
    }
}
