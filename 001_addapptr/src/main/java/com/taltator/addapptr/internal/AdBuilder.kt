/*
 * Turns an ad configuration into a fresh ad object by looking up the concrete Ad class registered
 * for its network and ad type, then creating it reflectively. The lookup table is a static map in
 * the companion object, filled once in its init block. After that it is only read. build takes
 * config.network and config.size, uses them as a two-part key and wraps the outcome in
 * ActionResult: Success carries a new instance, Error means the pair has no registered class.
 * Supporting a new network or format means adding its class import and one map entry here.
 */
package com.taltator.addapptr.internal

import android.util.Pair

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.banners.AdMobBanner
import com.taltator.addapptr.internal.ad.banners.AmazonHBBanner
import com.taltator.addapptr.internal.ad.banners.AppLovinBanner
import com.taltator.addapptr.internal.ad.banners.AppLovinMaxBanner
import com.taltator.addapptr.internal.ad.banners.AppNexusBanner
import com.taltator.addapptr.internal.ad.banners.CriteoSdkBanner
import com.taltator.addapptr.internal.ad.banners.DFPBanner
import com.taltator.addapptr.internal.ad.banners.DisplayIOBanner
import com.taltator.addapptr.internal.ad.banners.EmptyBanner
import com.taltator.addapptr.internal.ad.banners.FacebookBanner
import com.taltator.addapptr.internal.ad.banners.FeedAdBanner
import com.taltator.addapptr.internal.ad.banners.GraviteRTBBanner
import com.taltator.addapptr.internal.ad.banners.HuaweiBanner
import com.taltator.addapptr.internal.ad.banners.InMobiBanner
import com.taltator.addapptr.internal.ad.banners.IronSourceBanner
import com.taltator.addapptr.internal.ad.banners.KidozBanner
import com.taltator.addapptr.internal.ad.banners.MintegralBanner
import com.taltator.addapptr.internal.ad.banners.OguryBanner
import com.taltator.addapptr.internal.ad.banners.PubNativeBanner
import com.taltator.addapptr.internal.ad.banners.SmaatoBanner
import com.taltator.addapptr.internal.ad.banners.SmartAdServerBanner
import com.taltator.addapptr.internal.ad.banners.SuperAwesomeBanner
import com.taltator.addapptr.internal.ad.banners.TappxBanner
import com.taltator.addapptr.internal.ad.banners.TeadsBanner
import com.taltator.addapptr.internal.ad.banners.UnityBanner
import com.taltator.addapptr.internal.ad.banners.VungleBanner
import com.taltator.addapptr.internal.ad.banners.YOCBanner
import com.taltator.addapptr.internal.ad.fullscreens.AdMobFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AmazonHBFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AppLovinFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AppLovinMaxFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.AppNexusFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.CriteoSdkFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.DFPFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.EmptyFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.FacebookFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.FeedAdFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.GraviteRTBFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.HuaweiFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.InMobiFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.IronSourceFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.KidozFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.MintegralFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.OguryFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.PubNativeFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.SmaatoFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.SmartAdServerFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.SuperAwesomeFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.TappxFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.UnityFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.VungleFullscreen
import com.taltator.addapptr.internal.ad.fullscreens.YOCFullscreen
import com.taltator.addapptr.internal.ad.nativeads.AdMobNativeAd
import com.taltator.addapptr.internal.ad.nativeads.AppLovinMaxNativeAd
import com.taltator.addapptr.internal.ad.nativeads.AppNexusNativeAd
import com.taltator.addapptr.internal.ad.nativeads.DFPNativeAd
import com.taltator.addapptr.internal.ad.nativeads.FacebookNativeAd
import com.taltator.addapptr.internal.ad.nativeads.GraviteRTBNativeAd
import com.taltator.addapptr.internal.ad.nativeads.HuaweiNativeAd
import com.taltator.addapptr.internal.ad.nativeads.InMobiNativeAd
import com.taltator.addapptr.internal.ad.nativeads.PubNativeNativeAd
import com.taltator.addapptr.internal.ad.nativeads.SmartAdServerNativeAd
import com.taltator.addapptr.internal.ad.rewardedvideos.AdMobRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.AppLovinMaxRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.AppLovinRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.DFPRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.FacebookRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.FeedAdRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.GraviteRTBRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.HuaweiRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.InMobiRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.IronSourceRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.KidozRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.MintegralRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.OguryRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.PubNativeRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.SmaatoRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.SmartAdServerRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.SuperAwesomeRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.TappxRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.UnityRewardedVideo
import com.taltator.addapptr.internal.ad.rewardedvideos.VungleRewardedVideo
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ActionResult

/**
 * Has no instance state of its own, so every AdBuilder instance reads the same companion table and
 * they all behave identically.
 */
class AdBuilder {

    /**
     * Each call creates a new object and never reuses one. For example, (ADMOB, BANNER) yields a
     * new AdMobBanner, while (TEADS, FULLSCREEN) is not in the table and yields an Error.
     */
    fun build(config: AdConfig): ActionResult<Ad> {
        // android.util.Pair compares and hashes both elements, so a freshly built Pair finds the
        // entry registered with equal values. config.size serves as the ad-type half of the key.
        val key = Pair(config.network, config.size)
        // Null here means the network and type combination was never registered.
        val adClass = ads[key]

        return if (adClass != null) {
            // Class.newInstance needs a public no-argument constructor on the mapped class. An
            // exception from that constructor is not turned into an Error result; it leaves build
            // and reaches the caller.
            ActionResult.Success(adClass.newInstance())
        } else {
            // The message names neither the network nor the type. Callers that need to know which
            // combination failed must keep the config themselves.
            ActionResult.Error("Failed to find mapping for given network-type pair")
        }
    }

    /**
     * Kotlin initialises the companion when AdBuilder itself is initialised. The table is
     * therefore complete before any build call can read it.
     */
    companion object {

        /**
         * Map that will hold all ad classes per Pair(network, ad type)
         */
        private val ads = HashMap<Pair<AdNetwork, AdType>, Class<out Ad>>()

        /**
         * Each key is written exactly once. A repeated key would silently replace the earlier
         * class, because HashMap keeps only the last value put. Entry order within the block has
         * no effect on lookups.
         */
        init {
            // ADMOB is one of the networks that registers all four types: banner, fullscreen,
            // rewarded and native.
            ads[Pair(AdNetwork.ADMOB, AdType.BANNER)] = AdMobBanner::class.java
            ads[Pair(AdNetwork.ADMOB, AdType.FULLSCREEN)] = AdMobFullscreen::class.java
            ads[Pair(AdNetwork.ADMOB, AdType.REWARDED)] = AdMobRewardedVideo::class.java
            ads[Pair(AdNetwork.ADMOB, AdType.NATIVE)] = AdMobNativeAd::class.java

            // AMAZONHB has only banner and fullscreen entries, so a rewarded or native request for
            // it yields Error.
            ads[Pair(AdNetwork.AMAZONHB, AdType.BANNER)] = AmazonHBBanner::class.java
            ads[Pair(AdNetwork.AMAZONHB, AdType.FULLSCREEN)] = AmazonHBFullscreen::class.java

            // APPLOVIN and APPLOVINMAX are separate networks with separate classes. Only
            // APPLOVINMAX has a native entry.
            ads[Pair(AdNetwork.APPLOVIN, AdType.BANNER)] = AppLovinBanner::class.java
            ads[Pair(AdNetwork.APPLOVIN, AdType.FULLSCREEN)] = AppLovinFullscreen::class.java
            ads[Pair(AdNetwork.APPLOVIN, AdType.REWARDED)] = AppLovinRewardedVideo::class.java

            ads[Pair(AdNetwork.APPLOVINMAX, AdType.BANNER)] = AppLovinMaxBanner::class.java
            ads[Pair(AdNetwork.APPLOVINMAX, AdType.FULLSCREEN)] = AppLovinMaxFullscreen::class.java
            ads[Pair(AdNetwork.APPLOVINMAX, AdType.REWARDED)] = AppLovinMaxRewardedVideo::class.java
            ads[Pair(AdNetwork.APPLOVINMAX, AdType.NATIVE)] = AppLovinMaxNativeAd::class.java

            // APPNEXUS has no rewarded entry, although it does support native.
            ads[Pair(AdNetwork.APPNEXUS, AdType.BANNER)] = AppNexusBanner::class.java
            ads[Pair(AdNetwork.APPNEXUS, AdType.FULLSCREEN)] = AppNexusFullscreen::class.java
            ads[Pair(AdNetwork.APPNEXUS, AdType.NATIVE)] = AppNexusNativeAd::class.java

            ads[Pair(AdNetwork.CRITEOSDK, AdType.BANNER)] = CriteoSdkBanner::class.java
            ads[Pair(AdNetwork.CRITEOSDK, AdType.FULLSCREEN)] = CriteoSdkFullscreen::class.java

            ads[Pair(AdNetwork.DFP, AdType.BANNER)] = DFPBanner::class.java
            ads[Pair(AdNetwork.DFP, AdType.FULLSCREEN)] = DFPFullscreen::class.java
            ads[Pair(AdNetwork.DFP, AdType.REWARDED)] = DFPRewardedVideo::class.java
            ads[Pair(AdNetwork.DFP, AdType.NATIVE)] = DFPNativeAd::class.java

            // DFPDIRECT maps to the very same four classes as DFP. The object build returns cannot
            // reveal which of the two networks was asked for; only the config the caller holds
            // carries that difference.
            ads[Pair(AdNetwork.DFPDIRECT, AdType.BANNER)] = DFPBanner::class.java
            ads[Pair(AdNetwork.DFPDIRECT, AdType.FULLSCREEN)] = DFPFullscreen::class.java
            ads[Pair(AdNetwork.DFPDIRECT, AdType.REWARDED)] = DFPRewardedVideo::class.java
            ads[Pair(AdNetwork.DFPDIRECT, AdType.NATIVE)] = DFPNativeAd::class.java

            // EMPTY registers only banner and fullscreen, so EMPTY with REWARDED or NATIVE returns
            // Error.
            ads[Pair(AdNetwork.EMPTY, AdType.BANNER)] = EmptyBanner::class.java
            ads[Pair(AdNetwork.EMPTY, AdType.FULLSCREEN)] = EmptyFullscreen::class.java

            ads[Pair(AdNetwork.FACEBOOK, AdType.BANNER)] = FacebookBanner::class.java
            ads[Pair(AdNetwork.FACEBOOK, AdType.FULLSCREEN)] = FacebookFullscreen::class.java
            ads[Pair(AdNetwork.FACEBOOK, AdType.REWARDED)] = FacebookRewardedVideo::class.java
            ads[Pair(AdNetwork.FACEBOOK, AdType.NATIVE)] = FacebookNativeAd::class.java

            ads[Pair(AdNetwork.GRAVITERTB, AdType.BANNER)] = GraviteRTBBanner::class.java
            ads[Pair(AdNetwork.GRAVITERTB, AdType.FULLSCREEN)] = GraviteRTBFullscreen::class.java
            ads[Pair(AdNetwork.GRAVITERTB, AdType.REWARDED)] = GraviteRTBRewardedVideo::class.java
            ads[Pair(AdNetwork.GRAVITERTB, AdType.NATIVE)] = GraviteRTBNativeAd::class.java

            ads[Pair(AdNetwork.HUAWEI, AdType.BANNER)] = HuaweiBanner::class.java
            ads[Pair(AdNetwork.HUAWEI, AdType.FULLSCREEN)] = HuaweiFullscreen::class.java
            ads[Pair(AdNetwork.HUAWEI, AdType.REWARDED)] = HuaweiRewardedVideo::class.java
            ads[Pair(AdNetwork.HUAWEI, AdType.NATIVE)] = HuaweiNativeAd::class.java

            ads[Pair(AdNetwork.INMOBI, AdType.BANNER)] = InMobiBanner::class.java
            ads[Pair(AdNetwork.INMOBI, AdType.FULLSCREEN)] = InMobiFullscreen::class.java
            ads[Pair(AdNetwork.INMOBI, AdType.REWARDED)] = InMobiRewardedVideo::class.java
            ads[Pair(AdNetwork.INMOBI, AdType.NATIVE)] = InMobiNativeAd::class.java

            // Registered under the constant IRONSOURCENEW, which has no native entry.
            ads[Pair(AdNetwork.IRONSOURCENEW, AdType.BANNER)] = IronSourceBanner::class.java
            ads[Pair(AdNetwork.IRONSOURCENEW, AdType.FULLSCREEN)] = IronSourceFullscreen::class.java
            ads[Pair(AdNetwork.IRONSOURCENEW, AdType.REWARDED)] =
                IronSourceRewardedVideo::class.java

            // KIDOZ, MINTEGRAL and OGURY each cover banner, fullscreen and rewarded, but not
            // native.
            ads[Pair(AdNetwork.KIDOZ, AdType.BANNER)] = KidozBanner::class.java
            ads[Pair(AdNetwork.KIDOZ, AdType.FULLSCREEN)] = KidozFullscreen::class.java
            ads[Pair(AdNetwork.KIDOZ, AdType.REWARDED)] = KidozRewardedVideo::class.java

            ads[Pair(AdNetwork.MINTEGRAL, AdType.BANNER)] = MintegralBanner::class.java
            ads[Pair(AdNetwork.MINTEGRAL, AdType.FULLSCREEN)] = MintegralFullscreen::class.java
            ads[Pair(AdNetwork.MINTEGRAL, AdType.REWARDED)] = MintegralRewardedVideo::class.java

            ads[Pair(AdNetwork.OGURY, AdType.BANNER)] = OguryBanner::class.java
            ads[Pair(AdNetwork.OGURY, AdType.FULLSCREEN)] = OguryFullscreen::class.java
            ads[Pair(AdNetwork.OGURY, AdType.REWARDED)] = OguryRewardedVideo::class.java

            // RTB2 reuses the AdMob banner and fullscreen classes. It has no rewarded or native
            // entry, so those requests fail even though ADMOB itself supports them.
            ads[Pair(AdNetwork.RTB2, AdType.BANNER)] = AdMobBanner::class.java
            ads[Pair(AdNetwork.RTB2, AdType.FULLSCREEN)] = AdMobFullscreen::class.java

            ads[Pair(AdNetwork.SMAATO, AdType.BANNER)] = SmaatoBanner::class.java
            ads[Pair(AdNetwork.SMAATO, AdType.FULLSCREEN)] = SmaatoFullscreen::class.java
            ads[Pair(AdNetwork.SMAATO, AdType.REWARDED)] = SmaatoRewardedVideo::class.java

            ads[Pair(AdNetwork.SMARTAD, AdType.BANNER)] = SmartAdServerBanner::class.java
            ads[Pair(AdNetwork.SMARTAD, AdType.FULLSCREEN)] = SmartAdServerFullscreen::class.java
            ads[Pair(AdNetwork.SMARTAD, AdType.REWARDED)] = SmartAdServerRewardedVideo::class.java
            ads[Pair(AdNetwork.SMARTAD, AdType.NATIVE)] = SmartAdServerNativeAd::class.java

            // SMARTADSERVERDIRECT mirrors SMARTAD entry for entry and shares its four classes,
            // just as DFPDIRECT does with DFP.
            ads[Pair(AdNetwork.SMARTADSERVERDIRECT, AdType.BANNER)] =
                SmartAdServerBanner::class.java
            ads[Pair(AdNetwork.SMARTADSERVERDIRECT, AdType.FULLSCREEN)] =
                SmartAdServerFullscreen::class.java
            ads[Pair(AdNetwork.SMARTADSERVERDIRECT, AdType.REWARDED)] =
                SmartAdServerRewardedVideo::class.java
            ads[Pair(AdNetwork.SMARTADSERVERDIRECT, AdType.NATIVE)] =
                SmartAdServerNativeAd::class.java

            // Unity's entries are written in a different order from the other blocks. This changes
            // nothing, since the map is looked up by key and not iterated here.
            ads[Pair(AdNetwork.UNITY, AdType.FULLSCREEN)] = UnityFullscreen::class.java
            ads[Pair(AdNetwork.UNITY, AdType.REWARDED)] = UnityRewardedVideo::class.java
            ads[Pair(AdNetwork.UNITY, AdType.BANNER)] = UnityBanner::class.java

            ads[Pair(AdNetwork.TAPPX, AdType.BANNER)] = TappxBanner::class.java
            ads[Pair(AdNetwork.TAPPX, AdType.FULLSCREEN)] = TappxFullscreen::class.java
            ads[Pair(AdNetwork.TAPPX, AdType.REWARDED)] = TappxRewardedVideo::class.java

            // TEADS registers a banner only. Any other type requested for it returns Error.
            ads[Pair(AdNetwork.TEADS, AdType.BANNER)] = TeadsBanner::class.java

            // PUBNATIVE is one of the twelve networks with a native entry. The others are ADMOB,
            // APPLOVINMAX, APPNEXUS, DFP, DFPDIRECT, FACEBOOK, GRAVITERTB, HUAWEI, INMOBI, SMARTAD
            // and SMARTADSERVERDIRECT.
            ads[Pair(AdNetwork.PUBNATIVE, AdType.BANNER)] = PubNativeBanner::class.java
            ads[Pair(AdNetwork.PUBNATIVE, AdType.FULLSCREEN)] = PubNativeFullscreen::class.java
            ads[Pair(AdNetwork.PUBNATIVE, AdType.REWARDED)] = PubNativeRewardedVideo::class.java
            ads[Pair(AdNetwork.PUBNATIVE, AdType.NATIVE)] = PubNativeNativeAd::class.java

            // YOC has banner and fullscreen only.
            ads[Pair(AdNetwork.YOC, AdType.BANNER)] = YOCBanner::class.java
            ads[Pair(AdNetwork.YOC, AdType.FULLSCREEN)] = YOCFullscreen::class.java

            // FEEDAD covers banner, fullscreen and rewarded but has no native entry.
            ads[Pair(AdNetwork.FEEDAD, AdType.BANNER)] = FeedAdBanner::class.java
            ads[Pair(AdNetwork.FEEDAD, AdType.FULLSCREEN)] = FeedAdFullscreen::class.java
            ads[Pair(AdNetwork.FEEDAD, AdType.REWARDED)] = FeedAdRewardedVideo::class.java

            // Registered under the constant VUNGLE2, with banner, fullscreen and rewarded.
            ads[Pair(AdNetwork.VUNGLE2, AdType.BANNER)] = VungleBanner::class.java
            ads[Pair(AdNetwork.VUNGLE2, AdType.FULLSCREEN)] = VungleFullscreen::class.java
            ads[Pair(AdNetwork.VUNGLE2, AdType.REWARDED)] = VungleRewardedVideo::class.java

            // SUPERAWESOME covers banner, fullscreen and rewarded.
            ads[Pair(AdNetwork.SUPERAWESOME, AdType.BANNER)] = SuperAwesomeBanner::class.java
            ads[Pair(AdNetwork.SUPERAWESOME, AdType.FULLSCREEN)] =
                SuperAwesomeFullscreen::class.java
            ads[Pair(AdNetwork.SUPERAWESOME, AdType.REWARDED)] =
                SuperAwesomeRewardedVideo::class.java

            // DISPLAYIO is the last entry and registers a banner only.
            ads[Pair(AdNetwork.DISPLAYIO, AdType.BANNER)] = DisplayIOBanner::class.java
        }
    }
}
