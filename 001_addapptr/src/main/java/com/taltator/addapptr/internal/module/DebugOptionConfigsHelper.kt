/*
 * Applies debug options delivered as string key/value pairs: the shake-triggered debug screen and
 * verbose logging for the library and for ad network SDKs. onObtainedOptions checks every entry
 * against three keys independently, so one entry is never handled by more than one branch.
 * Enabling logs funnels into enableLogsForNetwork, which flips a network's own logging switch only
 * when SupportedNetworks reports that network's SDK present. Each network call is wrapped
 * separately, so a failure for one network is logged and the others are still processed.
 */
package com.taltator.addapptr.internal.module

import android.app.Activity
import android.util.Log
import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AdSettings
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.ad.networkhelpers.CriteoSdkHelper
import com.taltator.addapptr.internal.ad.networkhelpers.SmaatoHelper
import com.taltator.addapptr.internal.ad.networkhelpers.SuperAwesomeHelper
import com.taltator.addapptr.internal.module.debugscreen.DebugScreenHelper
import com.kidoz.sdk.api.Kidoz
import com.ogury.core.OguryLog
import com.smartadserver.android.library.util.SASConfiguration
import com.unity3d.ads.UnityAds
import java.util.Locale
import net.pubnative.lite.sdk.HyBid

object DebugOptionConfigsHelper {

    /**
     * activity may be null; the debug screen is then enabled with false, and network switches that
     * need a context are skipped.
     */
    fun onObtainedOptions(options: Map<String, String>, activity: Activity?, debugScreenHelper: DebugScreenHelper) {
        for (option in options) {
            // This key and its values are compared exactly, case included. Any value other than
            // "Yes" or "No" only produces a log line.
            if (option.key == "SHAKEDEBUGFORCE") {
                if("Yes" == option.value) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Enabling debug shake."))
                    }
                    debugScreenHelper.enableDebugScreen(activity != null)
                } else if ("No" == option.value) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Disabling debug shake."))
                    }
                    debugScreenHelper.disableDebugScreen()
                } else {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Unknown setting: ${option.value} for debug shake."))
                    }
                }
            }

            // The key is upper-cased with the root locale, so any casing matches. Only the exact
            // value "Yes" has an effect; other values are ignored without a log line.
            if (option.key.uppercase(Locale.ROOT) == "ENABLEALLLOGS") {
                if (option.value == "Yes") {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Enabling all debug logs"))
                    }
                    Logger.userSetLogLevel = Log.VERBOSE
                    // Passes every enum constant. Networks without a logging switch just hit the
                    // verbose message in the else branch.
                    AdNetwork.values().forEach { enableLogsForNetwork(it, activity) }
                }
            }

            if (option.key.uppercase(Locale.ROOT) == "ENABLELOGS") {
                // Example: "AATKIT,UNITY,FOO" raises the library log level, turns on Unity debug
                // mode, and logs a warning for FOO. Names must match enum constant names exactly,
                // including case and spacing.
                val networks = option.value.split(",")
                networks.forEach { networkStr ->
                    if (networkStr == "AATKIT") {
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Enabling AATKit debug logs"))
                        }
                        Logger.userSetLogLevel = Log.VERBOSE
                    } else {
                        try {
                            // valueOf throws IllegalArgumentException for an unknown name; the
                            // catch below turns it into a warning so the remaining names are still
                            // handled.
                            val network = AdNetwork.valueOf(networkStr)
                            enableLogsForNetwork(network, activity)
                        } catch (e: IllegalArgumentException) {
                            if (Logger.isLoggable(Log.WARN)) {
                                Logger.log(Log.WARN, Logger.formatMessage(this, "Network: $networkStr in debug logs option list cannot be matched to any supported ad network."))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the network's SDK is not reported present. Only a few branches also
     * require a non-null activity.
     */
    private fun enableLogsForNetwork(network: AdNetwork, activity: Activity?) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Enabling debug logs for $network"))
        }
        try {
            when (network) {
                AdNetwork.AMAZONHB -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.AMAZONHB)) {
                        AdRegistration.enableLogging(true)
                    }
                }
                AdNetwork.APPLOVIN, AdNetwork.APPLOVINMAX -> {
                    // Both AppLovin variants check only the APPLOVINMAX SDK and need an activity
                    // to get the SDK instance.
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.APPLOVINMAX) && activity != null) {
                        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(true)
                    }
                }
                AdNetwork.CRITEOSDK -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.CRITEOSDK)) {
                        // Only sets a flag on the helper object; this method makes no call into
                        // the Criteo SDK itself.
                        CriteoSdkHelper.debugEnabled = true
                    }
                }
                // Deliberately empty: these networks neither change logging nor log the "no API"
                // message.
                AdNetwork.EMPTY, AdNetwork.FEEDAD -> {
                }
                AdNetwork.FACEBOOK -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.FACEBOOK) && activity != null) {
                        AdSettings.turnOnSDKDebugger(activity)
                    }
                }
                AdNetwork.INMOBI -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.INMOBI)) {
                        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
                    }
                }
                AdNetwork.OGURY -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.OGURY)) {
                        OguryLog.enable(OguryLog.Level.DEBUG)
                    }
                }
                AdNetwork.PUBNATIVE -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.PUBNATIVE)) {
                        HyBid.setLogLevel(net.pubnative.lite.sdk.utils.Logger.Level.verbose)
                    }
                }
                AdNetwork.SMAATO -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.SMAATO)) {
                        // Like the Criteo branch, this only sets a helper flag.
                        SmaatoHelper.enableDebugLog = true
                    }
                }
                AdNetwork.SMARTAD, AdNetwork.SMARTADSERVERDIRECT -> {
                    // Both Smart variants are gated on the SMARTAD SDK check.
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.SMARTAD)) {
                        SASConfiguration.getSharedInstance().setLoggingEnabled(true)
                    }
                }
                AdNetwork.UNITY -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.UNITY)) {
                        UnityAds.setDebugMode(true)
                    }
                }
                AdNetwork.KIDOZ -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.KIDOZ)) {
                        Kidoz.setLoggingEnabled(true)
                    }
                }
                AdNetwork.SUPERAWESOME -> {
                    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.SUPERAWESOME)) {
                        SuperAwesomeHelper.debugEnabled = true
                    }
                }
                else -> {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Network $network does not provide an API for enabling debug logs."))
                    }
                }
            }
        } catch (t: Throwable) {
            // Throwable is caught, not just Exception, so linkage errors from an absent or
            // mismatched SDK class are also logged instead of propagating.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Exception when trying to enable debug logs for $network"), t)
            }
        }
    }
}
