/*
 * Decides which ad networks may serve by combining a class-path probe with a set of networks the
 * app has switched off. sdkPresent looks up a network's probe class and tries to load it without
 * initializing it, and a network with no entry in the map counts as present. isNetworkEnabled and
 * getNetworks need both presence and absence from the disabled set, while hasSDKForNetwork and the
 * two missing-SDK lists look at presence alone. The disabled set is the only changing state, and
 * only setNetworkEnabled writes it.
 */
package com.taltator.addapptr.internal

import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork

/**
 * Which networks can serve: a network's SDK must be on the class path (found by one of its
 * classes) and the app must not have disabled it with AATKit.setNetworkEnabled.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object SupportedNetworks {
    /**
     * Several networks share one probe class, so adding or removing that SDK changes all of them
     * together; a network left out of this map is always treated as present.
     */
    private val sdkClasses = mapOf(
        AdNetwork.ADMOB to "com.google.android.gms.ads.MobileAds",
        AdNetwork.RTB2 to "com.google.android.gms.ads.MobileAds",
        AdNetwork.DFP to "com.google.android.gms.ads.MobileAds",
        AdNetwork.DFPDIRECT to "com.google.android.gms.ads.MobileAds",
        AdNetwork.AMAZONHB to "com.amazon.device.ads.AdRegistration",
        AdNetwork.APPLOVIN to "com.applovin.sdk.AppLovinSdk",
        AdNetwork.APPLOVINMAX to "com.applovin.sdk.AppLovinSdk",
        AdNetwork.APPNEXUS to "com.appnexus.opensdk.SDKSettings",
        AdNetwork.CRITEOSDK to "com.criteo.publisher.Criteo",
        AdNetwork.FACEBOOK to "com.facebook.ads.AudienceNetworkAds",
        AdNetwork.FEEDAD to "com.feedad.android.FeedAd",
        AdNetwork.GRAVITERTB to "com.rtb.sdk.RTBSDKManager",
        AdNetwork.HUAWEI to "com.huawei.hms.ads.HwAds",
        AdNetwork.INMOBI to "com.inmobi.sdk.InMobiSdk",
        AdNetwork.IRONSOURCENEW to "com.unity3d.mediation.LevelPlay",
        AdNetwork.KIDOZ to "com.kidoz.sdk.api.Kidoz",
        AdNetwork.MINTEGRAL to "com.mbridge.msdk.MBridgeSDK",
        AdNetwork.OGURY to "com.ogury.sdk.Ogury",
        AdNetwork.PUBNATIVE to "net.pubnative.lite.sdk.HyBid",
        AdNetwork.SMAATO to "com.smaato.sdk.core.SmaatoSdk",
        AdNetwork.SMARTAD to "com.smartadserver.android.library.ui.SASBannerView",
        AdNetwork.SMARTADSERVERDIRECT to "com.smartadserver.android.library.ui.SASBannerView",
        AdNetwork.TAPPX to "com.tappx.sdk.android.Tappx",
        AdNetwork.TEADS to "tv.teads.sdk.TeadsSDK",
        AdNetwork.UNITY to "com.unity3d.ads.UnityAds",
        AdNetwork.YOC to "com.yoc.visx.sdk.VisxAdManager",
        AdNetwork.VUNGLE2 to "com.vungle.ads.VungleAds",
        AdNetwork.SUPERAWESOME to "tv.superawesome.sdk.publisher.AwesomeAds",
        AdNetwork.DISPLAYIO to "com.brandio.ads.Controller",
        AdNetwork.METABIDDING to "com.facebook.ads.AudienceNetworkAds",
        AdNetwork.MOLOCOBIDDING to "com.moloco.sdk.publisher.Moloco",
        AdNetwork.VUNGLEBIDDING to "com.vungle.ads.VungleAds",
    )

    private val disabledNetworks = mutableSetOf<AdNetwork>()

    private fun sdkPresent(network: AdNetwork): Boolean {
        val className = sdkClasses[network] ?: return true
        return try {
            // Passing false for initialize only checks that the class can be loaded, without
            // running its static initializers; any Throwable, not just ClassNotFoundException,
            // counts as absent.
            Class.forName(className, false, SupportedNetworks::class.java.classLoader)
            true
        } catch (e: Throwable) {
            false
        }
    }

    fun hasSDKForNetwork(network: AdNetwork): Boolean = sdkPresent(network)

    /**
     * The disabled check comes first, so a disabled network is rejected without probing the class
     * path.
     */
    fun isNetworkEnabled(network: AdNetwork): Boolean = network !in disabledNetworks && sdkPresent(network)

    fun setNetworkEnabled(network: AdNetwork, enabled: Boolean) {
        // Set semantics make repeated calls harmless; enabling only removes the app's block and
        // cannot make an absent SDK present.
        if (enabled) disabledNetworks.remove(network) else disabledNetworks.add(network)
    }

    /** Networks that can serve now. */
    fun getNetworks(): Collection<AdNetwork> = AdNetwork.values().filter { isNetworkEnabled(it) }

    /** Networks the app disabled. */
    fun getDisabledNetworks(): Collection<AdNetwork> = disabledNetworks.toList()

    /** Networks that need an SDK the app left out. */
    fun getNetworksWithRemovedSdks(): Collection<AdNetwork> = AdNetwork.values().filter { it.requiresSDK() && !sdkPresent(it) }

    /** Optional networks whose SDK is absent, so this build can't serve them. */
    fun getUnsupportedNetworks(): Collection<AdNetwork> = AdNetwork.values().filter { !it.requiresSDK() && !sdkPresent(it) }
}
