/*
 * Loads a Criteo interstitial in two stages. loadInternal prepares arguments through
 * CriteoSdkHelper, puts the content URL, user ID and child-directed flag on the shared Criteo
 * instance, and asks for a bid. The bid listener records the bid's price in euros and, only when
 * the bid meets the floor price, creates a CriteoInterstitial and loads it with that bid. The
 * interstitial's listener passes received, opened, clicked and failed events to the base-class
 * notifications, and showInternal shows only an interstitial that reports itself loaded.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import androidx.annotation.RestrictTo

import com.criteo.publisher.BidResponseListener
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoErrorCode
import com.criteo.publisher.CriteoInterstitial
import com.criteo.publisher.CriteoInterstitialAdListener
import com.criteo.publisher.context.ContextData
import com.criteo.publisher.context.UserData
import com.criteo.publisher.model.InterstitialAdUnit
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.CriteoSdkHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList

/** Interstitial for CriteoSDK network. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class CriteoSdkFullscreen : FullscreenAd() {

    private var interstitial: CriteoInterstitial? = null
    /**
     * Set for every non-null bid, including one later rejected by the floor check, so getPrice can
     * return a price after a failed load.
     */
    private var price: Ad.Price? = null

    override fun getPrice(): Ad.Price? {
        return price
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val prepareArgumentsResult = CriteoSdkHelper.initAndPrepareCriteoSdkArguments(adId, activity.application)
        // The Error branch fails at once and returns false. The Success branch returns true as
        // soon as the bid is requested, and the outcome arrives later through the bid listener.
        if (prepareArgumentsResult is ActionResult.Error) {
            notifyListenerThatAdFailedToLoad(prepareArgumentsResult.message)
            return false
        } else if (prepareArgumentsResult is ActionResult.Success) {
            val arguments = prepareArgumentsResult.value
            val adUnit = InterstitialAdUnit(arguments.adUnit)
            // Null when there is no content targeting URL, which selects the loadBid overload
            // without context data.
            val contextData = targetingInformation?.contentTargetingUrl?.let {
                ContextData().set("content.url", it) }
            targetingInformation?.userTargeting?.userID?.let {
                // User data and the child-directed flag go onto the Criteo singleton, not onto
                // this single request.
                Criteo.getInstance().setUserData(UserData().set("data.devUserId", it))
            }
            Criteo.getInstance().setTagForChildDirectedTreatment(ChildNetworkStopList.isChildDirected())
            if (contextData != null) {
                Criteo.getInstance().loadBid(
                    adUnit, contextData, createBidResponseListener(arguments)
                )
            } else {
                Criteo.getInstance().loadBid(adUnit, createBidResponseListener(arguments))
            }

            return true
        }
        // Any ActionResult that is neither Error nor Success ends here with an exception.
        throw NoWhenBranchMatchedException()
    }

    private fun createBidResponseListener(arguments: CriteoSdkHelper.CriteoSdkArguments):
            BidResponseListener {
        return BidResponseListener { bid ->
            if (bid != null) {
                price = Ad.Price(bid.price, PriceInfo.Currency.EUR)
                // The comparison is strict, so a bid equal to the floor passes. For example, with
                // floor 0.50 a bid of 0.40 fails, but price still holds 0.40.
                if (bid.price < arguments.floorPrice) {
                    notifyListenerThatAdFailedToLoad("Floor price not reached.")
                } else {
                    interstitial = CriteoInterstitial().apply {
                        setCriteoInterstitialAdListener(createListener())
                        loadAd(bid)
                    }
                }
            } else {
                notifyListenerThatAdFailedToLoad("No bid available from CriteoSDK")
            }
        }
    }

    private fun createListener(): CriteoInterstitialAdListener = object : CriteoInterstitialAdListener {
        override fun onAdReceived(criteoInterstitial: CriteoInterstitial) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdOpened() {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        // Closing the ad and leaving the application send no notification here.
        override fun onAdClosed() {
        }

        override fun onAdFailedToReceive(criteoErrorCode: CriteoErrorCode) {
            notifyListenerThatAdFailedToLoad("Obtained error code " +
                    criteoErrorCode)
        }

        override fun onAdLeftApplication() {
        }

        override fun onAdClicked() {
            notifyListenerThatAdWasClicked()
        }
    }

    public override fun showInternal(): Boolean {
        val interstitial = interstitial
        // A bid that passed the floor but has not yet finished loading its creative makes this
        // return false.
        return if (interstitial != null && interstitial.isAdLoaded) {
            interstitial.show()
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        // Only the listener is removed. The interstitial and price stay referenced.
        interstitial?.setCriteoInterstitialAdListener(null)
    }
}
