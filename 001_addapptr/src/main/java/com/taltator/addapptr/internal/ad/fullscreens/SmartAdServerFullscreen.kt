/*
 * Connects Smart AdServer interstitials to FullscreenAd through two load paths. loadInternal turns
 * the helper's site, page, format, target and supply-chain arguments into an SASAdPlacement. When
 * the config is an RTA rule, it first runs a header-bidding request; otherwise it builds an
 * SASInterstitialManager on the placement directly. On the bidding path the winning response sets
 * price and then feeds its own SASInterstitialManager, so getPrice is non-null only after a
 * successful bid. Both paths share one interstitial listener, and showInternal and unloadInternal
 * act on whichever manager was stored.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType
import com.smartadserver.android.library.headerbidding.SASBiddingManager
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASAdStatus
import com.smartadserver.android.library.ui.SASInterstitialManager

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class SmartAdServerFullscreen : FullscreenAd() {

    private var interstitialManager: SASInterstitialManager? = null
    /**
     * Filled only by onBiddingManagerAdLoaded; it stays null on the non-bidding path.
     */
    private var price: Ad.Price? = null
    override fun getPrice(): Ad.Price? {
        return price
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val result = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(
            activity, adId, targetingInformation, supplyChainData
        )
        when (result) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                val args = result.value
                val adPlacement = SASAdPlacement(
                    args.siteId,
                    args.pageId,
                    args.formatId,
                    args.target,
                    args.supplyChainObject
                )
                // The bidding request asks for prices in USD, and the bidding manager itself is
                // not kept; only its callback result is used.
                if (config.isRtaRule()) {
                    SASBiddingManager(
                        activity,
                        adPlacement,
                        SASBiddingFormatType.INTERSTITIAL,
                        "USD",
                        createSasBiddingManagerListener()
                    ).load()
                } else {
                    // The listener is set before loadAd is called, so load results are reported
                    // through it.
                    interstitialManager = SASInterstitialManager(activity, adPlacement)
                        .apply {
                            setInterstitialListener(createInterstitialListener())
                            loadAd()
                        }
                }
                return true
            }
        }
    }

    private fun createInterstitialListener() = object : SASInterstitialManager.InterstitialListener {
        override fun onInterstitialAdLoaded(sasInterstitialManager: SASInterstitialManager, sasAdElement: SASAdElement) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onInterstitialAdFailedToLoad(sasInterstitialManager: SASInterstitialManager, e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }

        override fun onInterstitialAdShown(sasInterstitialManager: SASInterstitialManager) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        // Show failures, dismissals and video events produce no notification.
        override fun onInterstitialAdFailedToShow(sasInterstitialManager: SASInterstitialManager, e: Exception) {
        }

        override fun onInterstitialAdClicked(sasInterstitialManager: SASInterstitialManager) {
            notifyListenerThatAdWasClicked()
        }

        override fun onInterstitialAdDismissed(sasInterstitialManager: SASInterstitialManager) {
        }

        override fun onInterstitialAdVideoEvent(sasInterstitialManager: SASInterstitialManager, videoEvent: Int) {
        }
    }

    private fun createSasBiddingManagerListener() = object : SASBiddingManager.SASBiddingManagerListener {
        override fun onBiddingManagerAdLoaded(sasBiddingAdResponse: SASBiddingAdResponse) {
            // The bid's currency string maps to PriceInfo.Currency: "EUR" and "USD" map directly,
            // and any other code, such as "GBP", becomes UNKNOWN while the cpm is kept as is.
            price = Ad.Price(
                sasBiddingAdResponse.biddingAdPrice.cpm,
                when (sasBiddingAdResponse.biddingAdPrice.currency) {
                    "EUR" -> PriceInfo.Currency.EUR
                    "USD" -> PriceInfo.Currency.USD
                    else -> PriceInfo.Currency.UNKNOWN
                }
            )

            // The interstitial is built from the bid response rather than the placement, then
            // loaded as on the direct path, so the ad-loaded notification comes only from the
            // interstitial listener and not from the bid.
            interstitialManager = SASInterstitialManager(activity, sasBiddingAdResponse)
                .apply {
                    setInterstitialListener(createInterstitialListener())
                    loadAd()
                }
        }

        override fun onBiddingManagerAdFailedToLoad(e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }
    }

    public override fun showInternal(): Boolean {
        // Shows only when the manager reports READY; a null manager, with the bid still pending or
        // failed, compares unequal and returns false.
        if (interstitialManager?.adStatus == SASAdStatus.READY) {
            interstitialManager?.show()
            return true
        }
        return false
    }

    public override fun unloadInternal() {
        interstitialManager?.onDestroy()
        // Clearing the reference makes a later showInternal return false.
        interstitialManager = null
    }
}
