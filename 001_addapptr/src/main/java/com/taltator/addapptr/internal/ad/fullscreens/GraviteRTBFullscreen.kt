/*
 * Loads a GraviteRTB fullscreen ad through a real-time bidding request and reports its price,
 * bidder and creative. loadInternal parses adId into a placement key and builds a request
 * configuration from the network options, supply chain data and user targeting. It then builds DSP
 * adapters from config.extraInfo and passes them to both RTBFullscreenAd and an
 * RTBRequestConfigManager. The delegate records the price, creative and bidder result, and the
 * config manager later supplies the bidder name and reporting config. The adapters are kept so
 * that pause and resume reach them.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.rtb.sdk.RTBBidInfo
import com.rtb.sdk.RTBFullscreenAd
import com.rtb.sdk.RTBFullscreenDelegate
import com.rtb.sdk.RTBFullscreenRequestConfiguration
import com.rtb.sdk.RTBUserTargeting
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol

class GraviteRTBFullscreen : FullscreenAd() {
    private var interstitial: RTBFullscreenAd? = null
    private var adapters: List<RTBDSPInterstitialProtocol>? = null
    private var creativeId: String? = null
    private var configManager: RTBRequestConfigManager? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // A null key means adId could not be parsed, and the load fails with the raw adId in the
        // message.
        val key = GraviteRTBHelper.setUpAndParseKey(adId)
        if (key == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        } else {
            val placementId = key.placementId
            val bundleId = key.bundleId
            // The close-button flag defaults to false when no GraviteRTB options are configured.
            val isRequestCloseButton =
                    AdNetworkConfigurationsHelper.adNetworkOptions?.graviteRTBOptions?.forceCloseButtonForMraid
                            ?: false

            val request = RTBFullscreenRequestConfiguration(placementId, bundleId, isRequestCloseButton).apply {
                // The seller id is set only when supply chain data is present.
                supplyChainData?.let {
                    sellerId = it.accountId
                }
                // User targeting is copied only when it exists, and the gender is converted by
                // GraviteRTBHelper.
                targetingInformation?.userTargeting?.let { ut ->
                    userTargeting =
                            RTBUserTargeting(ut.userID, GraviteRTBHelper.parseGenderToRTB(ut.gender), ut.keywords, ut.yearOfBirth)
                }
            }

            val dspAdapters = getDSPAdapters(activity, waterfallId)
            adapters = dspAdapters
            // The manager receives the same adapter list, so it can record which bidder won or
            // failed.
            configManager = RTBRequestConfigManager(config, dspAdapters)
            interstitial = RTBFullscreenAd(activity).apply {
                delegate = createListener()
                // The qualified this is needed because, inside apply, a plain this refers to the
                // RTBFullscreenAd and not to this class's adapters field.
                this.dspAdapters = this@GraviteRTBFullscreen.adapters
                load(request)
            }
            return true
        }

    }

    private fun createListener() = object : RTBFullscreenDelegate {
        // Here the shown notification comes before the pause notification.
        override fun fullscreenAdDidPauseForAd(fullscreenAd: RTBFullscreenAd, networkName: String) {
            notifyListenerThatAdIsShown()
            notifyListenerPauseForAd()
        }

        override fun fullscreenAdDidFailToReceiveAd(fullscreenAd: RTBFullscreenAd, errorMessage: String, networkName: String) {
            // The config manager learns which network failed before the failure is reported.
            configManager?.didFailToLoad(networkName)
            notifyListenerThatAdFailedToLoad(errorMessage)
        }

        override fun fullscreenAdDidRecordClick(fullscreenAd: RTBFullscreenAd, networkName: String) {
            notifyListenerThatAdWasClicked()
        }

        override fun fullscreenAdDidResumeAfterAd(fullscreenAd: RTBFullscreenAd, networkName: String) {}

        override fun fullscreenAdDidReceiveAd(fullscreenAd: RTBFullscreenAd, bidInfo: RTBBidInfo, networkName: String) {
            // The bid's CPM is stored as a USD price, which getPrice returns afterwards.
            price = Ad.Price(bidInfo.priceCPM, PriceInfo.Currency.USD)
            configManager?.didLoadAd(networkName, bidInfo.bidder)
            creativeId = bidInfo.creativeId
            notifyListenerThatAdWasLoaded()
        }
    }

    private fun getDSPAdapters(activity: Activity, waterfallId: String): List<RTBDSPInterstitialProtocol> {
        // extraInfo is read as "|"-separated key=value pairs. Only the key admobBiddingKey creates
        // an adapter. For example, "admobBiddingKey=abc|x=y" yields one AdMobDSPFullscreen with
        // adID "abc", while "a=b=c" splits into 3 parts and is skipped. A null extraInfo gives an
        // empty list.
        val extraInfoPairs = config.extraInfo?.split("|")

        val adapters = mutableListOf<RTBDSPInterstitialProtocol>()
        extraInfoPairs?.forEach { pair ->
            val split = pair.split("=")
            if (split.size == 2) {
                val key = split[0]
                val value = split[1]
                if (key == "admobBiddingKey") {
                    adapters.add(AdMobDSPFullscreen().apply { adID = value })
                }
            }
        }

        adapters.forEach {
            // Every adapter gets the waterfall id as its request id and the loading activity.
            it.requestId = waterfallId
            it.activity = activity
        }

        return adapters
    }

    override fun getAdditionalInfo(): String? {
        // Built by string concatenation, so missing values read as "null". For example, before any
        // bid it gives "bidder:null creativeId:null".
        return "bidder:" + configManager?.currentBidderName + " creativeId:" + creativeId
    }

    override fun showInternal(): Boolean {
        return interstitial?.show(activity) ?: false
    }

    override fun unloadInternal() {
        // Only the reference is dropped, and the adapters and config manager are kept.
        interstitial = null
    }

    override fun pause() {
        // Adapters are paused before the base class pauses. On resume the order is reversed, with
        // the base class first and then the adapters.
        adapters?.forEach { it.pause() }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adapters?.forEach { it.resume(activity) }
    }

    override fun getConfigForReporting(): AdConfig? {
        // Returns null until a load has created the config manager.
        return configManager?.getConfig()
    }


    private var price: Ad.Price? = null
    override fun getPrice() = price
}
