/*
 * Loads and shows a rewarded video through the Gravite RTB SDK, with bidding adapters for several
 * other networks built from the config's extra info. loadInternal parses the ad key and builds a
 * request with seller id, user targeting and gpid. It then builds the adapter list and starts the
 * Utiq adtechpass fetch; the SDK ad is created and loaded only when that fetch calls back. The
 * delegate from createListener turns SDK callbacks into base-class notifications and reports
 * per-network results to the RTBRequestConfigManager, which later supplies the bidder name and
 * reporting config. Adapters are kept so pause and resume can be forwarded to them.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MolocoBiddingHelper
import com.taltator.addapptr.internal.ad.networkhelpers.UtiqHelper
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager.RTBRequestConfigManager
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBBidInfo
import com.rtb.sdk.RTBRewardedVideoAd
import com.rtb.sdk.RTBRewardedVideoDelegate
import com.rtb.sdk.RTBRewardedVideoRequestConfiguration
import com.rtb.sdk.RTBUserTargeting
import com.rtb.sdk.protocols.RTBDSPRewardedVideoProtocol

internal class GraviteRTBRewardedVideo : RewardedVideoAd() {

    /**
     * Assigned only inside the adtechpass callback, so it stays null until that fetch has called
     * back, and showInternal returns false meanwhile.
     */
    private var rewardedVideoAd: RTBRewardedVideoAd? = null
    private var adapters: List<RTBDSPRewardedVideoProtocol>? = null
    private var creativeId: String? = null
    /**
     * Set from the winning bid when an ad is received, and null before that.
     */
    private var price: Ad.Price? = null
    override fun getPrice() = price
    /**
     * Rebuilt on every load from the config and the new adapter list, and told which network
     * loaded or failed.
     */
    private var configManager: RTBRequestConfigManager? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        val parsedKey = GraviteRTBHelper.setUpAndParseKey(adId)
        // With an unparsable key the failure is reported and false returned before any request or
        // adapter is built.
        if (parsedKey == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        }
        val rtbRequest = RTBRewardedVideoRequestConfiguration(parsedKey.placementId, parsedKey.bundleId, isMuteVideoAds)

        // The seller id is the supply chain accountId, set only when supply chain data exists.
        getSupplyChainData()?.run { rtbRequest.sellerId = accountId }
        getTargetingInformation()?.let { targetingInfo ->
            targetingInfo.userTargeting?.let { userTargetingData ->
                rtbRequest.userTargeting = RTBUserTargeting(
                    keywords = userTargetingData.keywords,
                    userId = userTargetingData.userID,
                    yearOfBirth = userTargetingData.yearOfBirth,
                    gender = GraviteRTBHelper.parseGenderToRTB(userTargetingData.gender),
                )
            }
        }
        rtbRequest.gpid = gpid

        val localAdapters = getDSPAdapters(activity, waterfallId)
        adapters = localAdapters
        configManager = RTBRequestConfigManager(config, localAdapters)
        // The load starts inside this callback whether the fetch succeeds or fails, so
        // loadInternal returns true before any SDK request has begun.
        UtiqHelper.fetchAdtechpass { result ->
            when (result) {
                is ActionResult.Error -> {
                    Logger.v(this) { "Failed to fetch adtechpass: ${result.message}" }
                }
                is ActionResult.Success -> {
                    // Reuses the targeting built above, or creates an empty one, so adding the
                    // adtechpass keeps any keywords, user id or birth year already set.
                    val userTargeting = rtbRequest.userTargeting ?: RTBUserTargeting()
                    userTargeting.utiqAdtechpass = result.value
                    rtbRequest.userTargeting = userTargeting
                }
            }
            rewardedVideoAd = RTBRewardedVideoAd(activity).apply {
                delegate = createListener()
                // Reads the field, which holds the list just built unless a later load has
                // replaced it before this callback runs.
                dspAdapters = this@GraviteRTBRewardedVideo.adapters
                load(rtbRequest)
            }
        }
        return true
    }

    /**
     * Splits extraInfo at "|" into id=key entries and makes one adapter per usable entry, then
     * gives each adapter the activity. For example "molocoBiddingKey=abc|foo" yields at most one
     * Moloco adapter, because "foo" has no "=". Unknown ids and keys their helper cannot parse are
     * skipped, and a null extraInfo gives an empty list.
     */
    private fun getDSPAdapters(activity: Activity, waterfallRequestId: String): List<RTBDSPRewardedVideoProtocol> =
        config.extraInfo
            ?.split("|")
            ?.mapNotNull {
                it
                    .split("=")
                    .let { parsed ->
                        if (parsed.size != 2) {
                            // Drops any entry that does not split into exactly two parts, such as
                            // "a=b=c" or an entry with no "=".
                            return@let null
                        }
                        val id = parsed[0]
                        val key = parsed[1]
                        when (id) {
                            "admobBiddingKey" -> {
                                AdMobDSPRewardedVideo().apply {
                                    adID = key
                                    // The AdMob key is used unparsed, and this adapter alone also
                                    // gets the waterfall request id.
                                    requestId = waterfallRequestId
                                }
                            }
                            "molocoBiddingKey" -> {
                                val parsedMolocoKey = MolocoBiddingHelper.parseKey(key)
                                if (parsedMolocoKey != null) {
                                    MolocoBiddingRewardedVideo().apply {
                                        appId = parsedMolocoKey.appId
                                        adUnitId = parsedMolocoKey.adUnitId
                                    }
                                } else {
                                    Logger.w(this) { "Could not use MolocoBidding key: $key" }
                                    null
                                }
                            }
                            "vungleBiddingKey" -> {
                                val parsedVungleKey = VungleHelper.Bidding.parseKey(key)
                                if (parsedVungleKey != null) {
                                    VungleBiddingRewardedVideo().apply {
                                        parsedKey = parsedVungleKey
                                    }
                                } else {
                                    Logger.w(this) { "Could not use VungleBidding key: $key" }
                                    null
                                }
                            }
                            "metaBiddingKey" -> {
                                val parsedMetaKey = MetaBiddingHelper.parseKey(key)
                                if (parsedMetaKey != null) {
                                    MetaBiddingRewardedVideo().apply {
                                        appId = parsedMetaKey.appId
                                        placementId = parsedMetaKey.placementId
                                    }
                                } else {
                                    Logger.w(this) { "Could not use MetaBidding key: $key" }
                                    null
                                }
                            }
                            else -> {
                                null
                            }
                        }
                    }
            }
            ?.also { adapters ->
                adapters.forEach { it.activity = activity }
            } ?: emptyList()

    private fun createListener(): RTBRewardedVideoDelegate {
        return object : RTBRewardedVideoDelegate {
            override fun rewardedVideoAdDidFailToReceiveAd(rewardedVideoAd: RTBRewardedVideoAd, errorMessage: String, networkName: String) {
                // Records the failing network before the failure is passed on.
                configManager?.didFailToLoad(networkName)
                notifyListenerThatAdFailedToLoad(errorMessage)
            }

            override fun rewardedVideoAdDidPauseForAd(rewardedVideoAd: RTBRewardedVideoAd, networkName: String) {
                // Pausing for the ad counts as the shown event, so the shown notification goes out
                // before the pause notification.
                notifyListenerThatAdIsShown()
                notifyListenerPauseForAd()
            }

            override fun rewardedVideoAdDidReceiveAd(rewardedVideoAd: RTBRewardedVideoAd, bidInfo: RTBBidInfo, networkName: String) {
                // Price is the bid CPM in USD, stored before the loaded notification so getPrice
                // already returns it then.
                price = Ad.Price(bidInfo.priceCPM, PriceInfo.Currency.USD)
                configManager?.didLoadAd(networkName, bidInfo.bidder)
                creativeId = bidInfo.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun rewardedVideoAdDidReceiveReward(rewardedVideoAd: RTBRewardedVideoAd, networkName: String) {
                // The reward is reported with no incentive data.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun rewardedVideoAdDidRecordClick(rewardedVideoAd: RTBRewardedVideoAd, networkName: String) {
                notifyListenerThatAdWasClicked()
            }

            /**
             * Resuming after the ad sends no notification.
             */
            override fun rewardedVideoAdDidResumeAfterAd(rewardedVideoAd: RTBRewardedVideoAd, networkName: String) {
            }
        }
    }

    /**
     * Both parts read as null until an ad has loaded.
     */
    override fun getAdditionalInfo() = "bidder:${configManager?.currentBidderName} creativeId:$creativeId"

    override fun showInternal() = rewardedVideoAd?.show(activity) ?: false

    override fun unloadInternal() {
        // Only the SDK ad reference is dropped; adapters, price and config manager are kept.
        rewardedVideoAd = null
    }

    override fun pause() {
        // Adapters pause before the base class, while resume runs the base class first and then
        // the adapters.
        adapters?.forEach { it.pause() }
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adapters?.forEach { it.resume(activity) }
    }

    override fun getConfigForReporting() = configManager?.getConfig()
}
