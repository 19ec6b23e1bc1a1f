/*
 * Wraps the optional DigitalTurbine (Inneractive) SDK for header bidding: it splits a network key
 * into app and placement IDs, initializes the SDK once per process, and hands bid signals to an
 * RTB delegate. loadBiddingSignals checks its inputs and then calls initialize, whose listener is
 * either queued until onInitComplete runs or answered at once if the SDK is already up. The init
 * phase, the app ID in use and the queued listeners are shared state, all guarded by one lock.
 * Consent settings are pushed to the SDK on each successful initialize, and gender targeting
 * before each set of signals is built.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import androidx.annotation.RestrictTo
import android.content.Context
import com.fyber.inneractive.sdk.external.BidTokenProvider
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveUserConfig
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener.FyberInitStatus
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBDSP

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object DigitalTurbineBiddingHelper {
    /**
     * A failed init goes back to NOT_STARTED, so a later initialize call can retry.
     */
    private enum class InitState {
        NOT_STARTED,
        INITIALIZING,
        INITIALIZED
    }

    interface DigitalTurbineBiddingAdapterInterface {
        var parsedKey: ParsedKey?
    }

    interface InitializeListener {
        fun onSucceeded()
        fun onFailed(reason: String)
    }

    /**
     * Keys of the map passed to didCollectSignals.
     */
    enum class Constants(val value: String) {
        TOKEN("extdttoken"),
        TAG_ID("extdttagid")
    }

    /**
     * onInitComplete copies the listener queue under this lock and calls the listeners only after
     * releasing it.
     */
    private val lock = Any()
    private var initState = InitState.NOT_STARTED
    /**
     * App ID of the init in progress or finished; a call with any other ID fails instead of
     * re-initializing.
     */
    private var usedAppId: String? = null
    private val pendingListeners: MutableList<InitializeListener> = mutableListOf()

    // The DigitalTurbine SDK is an optional dependency
    private val hasLibrary: Boolean by lazy {
        try {
            Class.forName("com.fyber.inneractive.sdk.external.InneractiveAdManager")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * Null means either the SDK classes are missing or the key is malformed. Example: "123:456"
     * gives appId "123" and placement "456". "123:" has an empty second part and "abc" has only
     * one part, so both give null. With "a:b:c" the extra part is ignored.
     */
    fun parseKey(key: String): ParsedKey? {
        if (!hasLibrary) {
            Logger.w(DigitalTurbineBiddingHelper::class.java) { "DigitalTurbine library not available" }
            return null
        }

        // Expected format: "<appId>:<placementId>"
        val split = key.split(":")

        if (split.size < 2 || split[0].isEmpty() || split[1].isEmpty()) {
            Logger.w(DigitalTurbineBiddingHelper::class.java) { "Invalid key format: $key" }
            return null
        }
        return ParsedKey(split[0], split[1])
    }

    /**
     * Only the NOT_STARTED branch falls through to the SDK call. Because it switches to
     * INITIALIZING under the lock, concurrent callers with the same appId are queued rather than
     * starting a second init.
     */
    fun initialize(
        context: Context,
        appId: String,
        listener: InitializeListener
    ) {
        synchronized(lock) {
            when (initState) {
                InitState.NOT_STARTED -> {
                    initState = InitState.INITIALIZING
                    usedAppId = appId
                    pendingListeners.add(listener)
                }
                InitState.INITIALIZING -> {
                    if (appId == usedAppId) {
                        pendingListeners.add(listener)
                    } else {
                        listener.onFailed("DigitalTurbine SDK is initializing with different appId.")
                    }
                    return
                }
                InitState.INITIALIZED -> {
                    if (appId == usedAppId) {
                        updateConsentStatus()
                        listener.onSucceeded()
                    } else {
                        listener.onFailed("DigitalTurbine SDK already initialized with different appId.")
                    }
                    return
                }
            }
        }

        // Called outside the lock; on completion, onInitComplete notifies every queued listener,
        // including this one.
        InneractiveAdManager.initialize(context.applicationContext, appId) { status ->
            onInitComplete(status!!)
        }
    }

    /**
     * On failure, the state and appId are reset so the next initialize call can start again, even
     * with a different appId.
     */
    private fun onInitComplete(status: FyberInitStatus) {
        val isSuccess = status == FyberInitStatus.SUCCESSFULLY

        val listeners = synchronized(lock) {
            val result = pendingListeners.toList()
            pendingListeners.clear()
            if (isSuccess) {
                initState = InitState.INITIALIZED
            } else {
                initState = InitState.NOT_STARTED
                usedAppId = null
            }
            result
        }

        if (isSuccess) {
            updateConsentStatus()
            listeners.forEach {
                it.onSucceeded()
            }
        } else {
            val message = "DigitalTurbine SDK failed to initialize: $status"
            listeners.forEach {
                it.onFailed(message)
            }
        }
    }

    /**
     * CCPA consent true and false each set a different US privacy string, and null leaves it
     * unchanged. The COPPA flag is only ever set here, never cleared.
     */
    fun updateConsentStatus() {
        if (ChildNetworkStopList.isChildDirected()) {
            InneractiveAdManager.currentAudienceAppliesToCoppa()
        }
        ConsentHelper.hasCCPAConsent?.let { consent ->
            if (consent) {
                InneractiveAdManager.setUSPrivacyString("1YNN")
            } else {
                InneractiveAdManager.setUSPrivacyString("1YYN")
            }
        }
    }

    /**
     * Only MALE and FEMALE are passed on; any other gender or missing targeting leaves the SDK's
     * user params as they were.
     */
    fun updateUserTargeting() {
        GlobalTargetingInformation.userTargeting?.let {
            val dtGender = parseGenderToDT(it.gender)
            if (dtGender != null) {
                InneractiveAdManager.setUserParams(
                    InneractiveUserConfig().setGender(
                        dtGender
                    )
                )
            }
        }
    }

    private fun parseGenderToDT(gender: AATKitGender?): InneractiveUserConfig.Gender? {
        return when (gender) {
            AATKitGender.MALE -> InneractiveUserConfig.Gender.MALE
            AATKitGender.FEMALE -> InneractiveUserConfig.Gender.FEMALE
            else -> null
        }
    }

    /**
     * A missing key or activity is reported to the delegate before any SDK work. With a null
     * delegate, every outcome is dropped silently.
     */
    fun loadBiddingSignals(
        activity: Activity?,
        parsedKey: ParsedKey?,
        signalsDelegate: RTBDSPDelegate?,
        adapterInstance: RTBDSP
    ) {
        if (parsedKey == null) {
            Logger.d(DigitalTurbineBiddingHelper::class.java) { "Missing key" }
            signalsDelegate?.didFailToCollectSignals(adapterInstance, "Missing key")
            return
        }

        if (activity == null) {
            Logger.d(DigitalTurbineBiddingHelper::class.java) { "Missing activity" }
            signalsDelegate?.didFailToCollectSignals(adapterInstance, "Missing activity")
            return
        }

        initialize(activity.applicationContext, parsedKey.appId, object : InitializeListener {
            override fun onSucceeded() {
                updateUserTargeting()

                val signals: MutableMap<String, String> = mutableMapOf()
                // A null bidder token is sent as an empty string, so both keys are always present
                // in the map.
                signals[Constants.TOKEN.value] = BidTokenProvider.getBidderToken() ?: ""
                signals[Constants.TAG_ID.value] = parsedKey.placementId

                signalsDelegate?.didCollectSignals(adapterInstance, signals)
            }

            override fun onFailed(reason: String) {
                signalsDelegate?.didFailToCollectSignals(adapterInstance, reason)
            }
        })
    }

    /**
     * When built by parseKey, both parts are non-empty.
     */
    class ParsedKey(val appId: String, val placementId: String)
}
