/*
 * Loads a banner through the RTB SDK's RTBBannerView. loadInternal parses the key, maps the
 * BannerSize to an RTB size and builds a request config with the seller id and user targeting. It
 * also builds DSP adapters from the config's extraInfo, wraps them in an RTBRequestConfigManager
 * and then starts the load. Delegate callbacks record the price, the creative id and the winning
 * or failing bidder in configManager. getPrice, getConfigForReporting and getAdditionalInfo read
 * those records. The adapters follow the banner's pause and resume and are unloaded in
 * unloadInternal.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Size
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.config.AdConfig
import com.rtb.sdk.RTBBannerRequestConfiguration
import com.rtb.sdk.RTBBannerSize
import com.rtb.sdk.RTBBannerView
import com.rtb.sdk.RTBBannerViewDelegate
import com.rtb.sdk.RTBBidInfo
import com.rtb.sdk.RTBUserTargeting
import com.rtb.sdk.protocols.RTBDSPBannerProtocol

class GraviteRTBBanner : BannerAd() {
    /**
     * Null until bannerViewDidReceiveAd records a winning bid.
     */
    private var price: Ad.Price? = null
    private var banner: RTBBannerView? = null
    private var adapters: List<RTBDSPBannerProtocol>? = null
    private var configManager: RTBRequestConfigManager? = null
    /**
     * Taken from the winning bid and reported only through getAdditionalInfo.
     */
    private var creativeId: String? = null

    override fun getPrice(): Ad.Price? {
        return price
    }

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {
        // A null result means the key could not be parsed, and the load fails synchronously.
        val key = GraviteRTBHelper.setUpAndParseKey(adId)
        if (key == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        }
        // Banner320x53 shares the 320x50 size and Banner768x90 maps to the 728x90 size. Every
        // other size, for example Banner300x50, fails with "unsupported size".
        val bannerSize = when (size) {
            BannerSize.Banner320x50, BannerSize.Banner320x53 -> RTBBannerSize.getBanner320x50()
            BannerSize.Banner768x90  -> RTBBannerSize.getBanner728x90()
            BannerSize.Banner300x250 -> RTBBannerSize.getBanner300x250()
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }
        val bannerRequestConfiguration = RTBBannerRequestConfiguration(key.placementId, key.bundleId)
        // The seller id is set only when supply chain data exists.
        getSupplyChainData()
                ?.let {
                    bannerRequestConfiguration.setSellerId(it.accountId)
                }
        getTargetingInformation()
                ?.let {
                    // Targeting is set only when user targeting is present; gender is converted to
                    // the RTB enum by the helper.
                    it.userTargeting?.run {
                        bannerRequestConfiguration.userTargeting = RTBUserTargeting(userID, GraviteRTBHelper.parseGenderToRTB(gender), keywords, yearOfBirth)
                    }
                }
        // Adapters get the mapped RTB dimensions, not the requested ones; Banner320x53 yields
        // Size(320, 50).
        val localAdapters = getDSPAdapters(activity, Size(bannerSize.width, bannerSize.height), waterfallId)
        adapters = localAdapters
        // The manager holds the adapter list so that load results can be attributed to individual
        // bidders.
        configManager = RTBRequestConfigManager(config, localAdapters)
        val view = RTBBannerView(activity)
        banner = view
        view.bannerSize = bannerSize
        view.delegate = createListener()
        view.dspAdapters = adapters
        view.load(bannerRequestConfiguration)
        return true
    }

    private fun getDSPAdapters(activity: Activity, size: Size, waterfallId: String): List<RTBDSPBannerProtocol> {
        // extraInfo holds "|"-separated field=value pairs. "admobBiddingKey=abc|foo=bar" yields
        // one AdMobDSPBanner with adID "abc", and "foo" is ignored. A null extraInfo yields an
        // empty list.
        val extraInfo = config.extraInfo
        val components = extraInfo?.split("|")
        val result = mutableListOf<RTBDSPBannerProtocol>()
        components?.forEach { component ->
            val fieldAndValue = component.split("=")
            // Entries that do not split into exactly two parts are skipped; "a=b=c" splits into
            // three.
            if (fieldAndValue.size != 2) return@forEach
            val (field, value) = fieldAndValue
            when (field) {
                "admobBiddingKey" -> result.add(AdMobDSPBanner().also { it.adID = value })
            }
        }
        // Each adapter receives the waterfall id as its request id, plus the activity and the
        // banner size.
        result.forEach {
            it.requestId = waterfallId
            it.activity = activity
            it.setBannerSize(size)
        }
        return result
    }

    private fun createListener(): RTBBannerViewDelegate {
        return object : RTBBannerViewDelegate {
            override fun bannerViewDidFailToReceiveAd(bannerRTBBannerView: RTBBannerView, errorMessage: String, bidder: String) {
                // The failing bidder is recorded in the config manager before the failure is
                // forwarded.
                configManager?.didFailToLoad(bidder)
                notifyListenerThatAdFailedToLoad(errorMessage)
            }

            override fun bannerViewDidFailToRender(errorMessage: String, bidder: String) {
                configManager?.didFailToLoad(bidder)
                notifyListenerThatAdFailedToLoad(errorMessage)
            }

            override fun bannerViewDidPauseForAd(view: RTBBannerView, bidder: String) {
                notifyListenerPauseForAd()
            }

            override fun bannerViewDidResumeAfterAd(view: RTBBannerView, bidder: String) {

            }

            override fun bannerViewDidReceiveAd(view: RTBBannerView, bidInfo: RTBBidInfo, bidder: String) {
                // The price is stored as a USD CPM before the loaded notification, so it is
                // already available when that notification is handled.
                price = Ad.Price(bidInfo.priceCPM, PriceInfo.Currency.USD)
                // Passes both the bidder named by the delegate and the bidder named in the bid
                // info.
                configManager?.didLoadAd(bidder, bidInfo.bidder)
                creativeId = bidInfo.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun bannerViewDidRecordClick(view: RTBBannerView, bidder: String) {
                notifyListenerThatAdWasClicked()
            }

        }
    }

    /**
     * Drops the view reference and unloads every adapter.
     */
    override fun unloadInternal() {
        banner = null
        adapters?.forEach {
            it.unload()
        }
    }

    /**
     * Adapters pause before the base class, and resume runs in the reverse order.
     */
    override fun pause() {
        adapters?.forEach { it.pause() }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adapters?.forEach { it.resume(activity) }
    }

    /**
     * Null until loadInternal has created the manager.
     */
    override fun getConfigForReporting(): AdConfig? {
        return configManager?.getConfig()
    }

    override fun getAdditionalInfo(): String? {
        // Before any load, both values interpolate as "null", giving "bidder:null
        // creativeId:null".
        return "bidder:${configManager?.currentBidderName} creativeId:$creativeId"
    }

    override fun getBannerView(): View? = banner
}
