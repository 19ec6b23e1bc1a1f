/*
 * Adapts the Smart AdServer rewarded-video SDK to the library's RewardedVideoAd lifecycle.
 * loadInternal builds a placement from helper-prepared arguments. It then either loads a video
 * manager directly or first runs a header-bidding request, whose response sets the price and
 * creates the manager. SDK callbacks are forwarded to the base class's notify methods. The shared
 * manager field links the calls: showInternal can only succeed after a load has produced a ready
 * manager, and unloadInternal destroys and clears it.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType
import com.smartadserver.android.library.headerbidding.SASBiddingManager
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASAdStatus
import com.smartadserver.android.library.model.SASReward
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SmartAdServerRewardedVideo : RewardedVideoAd() {
    /**
     * Assigned by the direct load path or after a successful bid; null before that and after
     * unload, which makes showInternal return false.
     */
    private var rewardedVideoManager: SASRewardedVideoManager? = null

    /**
     * Only the bidding path assigns this, so direct loads report no price.
     */
    private var price: Ad.Price? = null
    override fun getPrice(): Ad.Price? = price

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // An error result ends the load at once with a failure notification and a false return; no
        // SDK object is created.
        when (val preparedSmartAdServerArguments = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(activity, adId, targetingInformation, supplyChainData)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(preparedSmartAdServerArguments.message)
                return false
            }
            is ActionResult.Success -> {
                val smartAdServerArguments = preparedSmartAdServerArguments.value
                val placement = SASAdPlacement(smartAdServerArguments.siteId, smartAdServerArguments.pageId, smartAdServerArguments.formatId, smartAdServerArguments.target, smartAdServerArguments.supplyChainObject)

                // With an RTA rule the ad is first bid for; the video manager is created from the bidding response.
                if (config.isRtaRule()) {
                    // The bidding manager is not kept in a field; its listener creates the video
                    // manager once a bid response arrives. The requested bid currency is USD.
                    SASBiddingManager(activity, placement, SASBiddingFormatType.REWARDED_VIDEO, "USD", createSasBiddingManagerListener()).apply { load() }
                } else {
                    rewardedVideoManager = SASRewardedVideoManager(activity, placement).apply {
                        setRewardedVideoListener(createVideoListener())
                        loadRewardedVideo()
                    }
                }
            }
        }

        // True only means the request was started; whether an ad loaded is reported later through
        // the listeners.
        return true
    }

    private fun createVideoListener() = object : SASRewardedVideoManager.RewardedVideoListener {
        override fun onRewardedVideoAdLoaded(sasRewardedVideoManager: SASRewardedVideoManager, sasAdElement: SASAdElement) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onRewardedVideoAdFailedToLoad(sasRewardedVideoManager: SASRewardedVideoManager, e: java.lang.Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }

        override fun onRewardedVideoAdShown(sasRewardedVideoManager: SASRewardedVideoManager) {
            // The pause notification is sent before the shown notification.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        // Show failures, closing, generic events and end-card display are received but not
        // forwarded to any listener.
        override fun onRewardedVideoAdFailedToShow(sasRewardedVideoManager: SASRewardedVideoManager, e: java.lang.Exception) {

        }

        override fun onRewardedVideoAdClosed(sasRewardedVideoManager: SASRewardedVideoManager) {

        }

        override fun onRewardReceived(sasRewardedVideoManager: SASRewardedVideoManager, sasReward: SASReward) {
            // The SDK's reward amount is converted to text because the reward object takes a
            // string.
            notifyListenerThatUserEarnedIncentive(AATKitReward(sasReward.currency, sasReward.amount.toString()))
        }

        override fun onRewardedVideoAdClicked(sasRewardedVideoManager: SASRewardedVideoManager) {
            notifyListenerThatAdWasClicked()
        }

        override fun onRewardedVideoEvent(sasRewardedVideoManager: SASRewardedVideoManager, i: Int) {

        }

        override fun onRewardedVideoEndCardDisplayed(sasRewardedVideoManager: SASRewardedVideoManager, viewGroup: ViewGroup) {

        }
    }

    private fun createSasBiddingManagerListener() = object : SASBiddingManager.SASBiddingManagerListener {
        override fun onBiddingManagerAdLoaded(sasBiddingAdResponse: SASBiddingAdResponse) {

            // Any currency other than USD or EUR maps to UNKNOWN; for example, a bid priced in GBP
            // keeps its cpm but gets currency UNKNOWN.
            val currency = when (sasBiddingAdResponse.biddingAdPrice.currency) {
                "USD" -> PriceInfo.Currency.USD
                "EUR" -> PriceInfo.Currency.EUR
                else -> PriceInfo.Currency.UNKNOWN
            }

            price = Ad.Price(sasBiddingAdResponse.biddingAdPrice.cpm, currency)

            // Built from the bid response instead of the placement, and using the same listener as
            // the direct path, so later callbacks behave identically.
            rewardedVideoManager = SASRewardedVideoManager(activity, sasBiddingAdResponse).apply {
                setRewardedVideoListener(createVideoListener())
                loadRewardedVideo()
            }
        }

        override fun onBiddingManagerAdFailedToLoad(e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }
    }

    override fun showInternal(): Boolean {
        rewardedVideoManager?.apply {
            // A manager that exists but is not READY, such as one still loading, gives the same
            // false result as having no manager.
            if (adStatus == SASAdStatus.READY) {
                showRewardedVideo()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        // onDestroy runs before the reference is dropped so the SDK can release the ad.
        rewardedVideoManager?.onDestroy()
        rewardedVideoManager = null
    }
}
