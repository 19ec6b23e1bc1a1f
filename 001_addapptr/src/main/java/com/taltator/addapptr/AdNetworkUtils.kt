/*
 * Returns a version string for a given ad network's SDK, or null when no SDK is present for it or
 * no version is known. After a presence check through SupportedNetworks, one exhaustive branch
 * picks the source: a call into the network's SDK, a fixed string, or null. Several networks share
 * one source, such as the Google Mobile Ads version or RTBSDKManager. Any Throwable raised while
 * asking is logged at ERROR level and turns into null, so callers only ever see a string or null.
 */
package com.taltator.addapptr

import android.util.Log
import androidx.annotation.RestrictTo
import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinSdk
import com.appnexus.opensdk.SDKSettings
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.module.Logger
import com.ogury.sdk.Ogury
import com.rtb.sdk.RTBSDKManager
import com.unity3d.mediation.LevelPlay
import tv.teads.sdk.TeadsSDK
import java.util.Locale

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object AdNetworkUtils {
    fun getSDKVersionName(adNetwork: AdNetwork): String? {
        // Returning early keeps the SDK calls below from running for networks without an SDK.
        if (!SupportedNetworks.hasSDKForNetwork(adNetwork)) return null
        try {
            return when (adNetwork) {
                AdNetwork.ADMOB,
                AdNetwork.RTB2,
                AdNetwork.DFPDIRECT,
                AdNetwork.DFP,
                ->
                    with(MobileAds.getVersion()) {
                        // Locale.US keeps the digits ASCII; major 23, minor 1, micro 0 gives
                        // "23.1.0".
                        String.format(Locale.US, "%d.%d.%d", majorVersion, minorVersion, microVersion)
                    }
                AdNetwork.APPNEXUS -> SDKSettings.getSDKVersion()
                // These branches return fixed strings instead of querying the SDK.
                AdNetwork.FACEBOOK -> "6.21.0"
                AdNetwork.INMOBI -> InMobiSdk.getVersion()
                AdNetwork.IRONSOURCENEW -> LevelPlay.getSdkVersion()
                AdNetwork.EMPTY -> null
                AdNetwork.AMAZONHB -> {
                    val version = AdRegistration.getVersion()
                    // The third dash-separated part is taken, so "x-y-9.1.0" yields "9.1.0"; fewer
                    // than three parts yields null.
                    val split = version.split('-')
                    if (split.size >= 3) split[2] else null
                }
                AdNetwork.APPLOVIN, AdNetwork.APPLOVINMAX -> AppLovinSdk.VERSION
                AdNetwork.CRITEOSDK, AdNetwork.HUAWEI, AdNetwork.SMAATO -> null
                AdNetwork.MINTEGRAL -> "17.0.61"
                AdNetwork.KIDOZ -> "10.1.7"
                AdNetwork.OGURY -> Ogury.getSdkVersion()
                AdNetwork.PUBNATIVE -> "3.7.1"
                AdNetwork.SMARTAD,
                AdNetwork.SMARTADSERVERDIRECT,
                -> "8.5.5"
                AdNetwork.TAPPX -> "4.1.19"
                AdNetwork.TEADS -> TeadsSDK.getSdkVersion()
                AdNetwork.UNITY -> "4.16.6"
                AdNetwork.YOC -> "4.1.3"
                AdNetwork.VUNGLE2 -> "7.6.3"
                AdNetwork.SUPERAWESOME -> "9.4.0"
                AdNetwork.DISPLAYIO -> "5.5.5"
                AdNetwork.FEEDAD -> "1.7.1"
                AdNetwork.GRAVITERTB,
                AdNetwork.ADMOBBIDDING,
                AdNetwork.METABIDDING,
                AdNetwork.MOLOCOBIDDING,
                AdNetwork.VUNGLEBIDDING,
                -> RTBSDKManager.getSdkVersion()
            }
        } catch (t: Throwable) {
            // Formatting the message is skipped when ERROR logging is off.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Error checking network SDK version for $adNetwork"),
                    t,
                )
            }
        }
        return null
    }
}
