/*
 * Loads a Criteo banner in two steps: a bid request, then rendering of the returned bid.
 * loadInternal gets the ad unit and floor price from CriteoSdkHelper and builds a BannerAdUnit. It
 * applies child-directed, user and content-url data on the Criteo singleton, then calls loadBid.
 * The listener from createBidResponseListener records the EUR price, rejects bids under the floor
 * and otherwise creates a CriteoBannerView that loads the bid. That view's listener then reports
 * load, failure and clicks.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity

import androidx.annotation.RestrictTo

import com.criteo.publisher.Bid
import com.criteo.publisher.BidResponseListener
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoBannerAdListener
import com.criteo.publisher.CriteoBannerView
import com.criteo.publisher.CriteoErrorCode
import com.criteo.publisher.context.ContextData
import com.criteo.publisher.context.UserData
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.BannerAdUnit
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.CriteoSdkHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class CriteoSdkBanner : BannerAd() {

    /**
     * Set as soon as a bid arrives, in EUR, even when that bid is then rejected for being under
     * the floor.
     */
    private var price: Ad.Price? = null
    override fun getPrice() = price

    /**
     * Created only after a bid is accepted; null until then.
     */
    private var bannerView: CriteoBannerView? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String //unused
    ): Boolean {
        // An Error result fails the load at once with its message, and loadInternal returns false.
        val result = CriteoSdkHelper.initAndPrepareCriteoSdkArguments(adId, activity.application)
        return when (result) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }
            is ActionResult.Success -> {
                val criteoSdkArguments = result.value

                // 320x53 is requested as 320x50; every other size is passed through unchanged.
                val adSize = if (size == BannerSize.Banner320x53) AdSize(320, 50) else AdSize(
                    size.width,
                    size.height
                )

                val adUnit = BannerAdUnit(
                    criteoSdkArguments.adUnit,
                    adSize
                )

                val contentUrl = targetingInformation?.contentTargetingUrl
                // Context data exists only when a content URL is set; that decides which loadBid
                // overload is used below.
                val contextData = contentUrl?.let { ContextData().set("content.url", it) }

                // These settings are made on the shared Criteo instance, so they also carry over
                // to later requests.
                Criteo.getInstance().setTagForChildDirectedTreatment(ChildNetworkStopList.isChildDirected)

                targetingInformation?.userTargeting?.userID?.also {
                    Criteo.getInstance().setUserData(UserData().set("data.devUserId", it))
                }

                if (contextData != null) {
                    Criteo.getInstance().loadBid(
                        adUnit,
                        contextData,
                        createBidResponseListener(criteoSdkArguments, activity)
                    )
                } else {
                    Criteo.getInstance().loadBid(
                        adUnit, createBidResponseListener(criteoSdkArguments, activity)
                    )
                }

                // True only means the bid request was sent; the result comes through the
                // listeners.
                true
            }
        }
    }

    private fun createBidResponseListener(criteoSdkArguments: CriteoSdkHelper.CriteoSdkArguments, activity: Activity): BidResponseListener {
        return BidResponseListener { bid: Bid? ->
            if (bid != null) {
                price = Ad.Price(bid.price, PriceInfo.Currency.EUR)
                // Only prices strictly below the floor are rejected. For example, a bid of 0.8
                // against a floor of 1.0 fails, while 1.0 against 1.0 goes on to render.
                if (bid.price < criteoSdkArguments.floorPrice) {
                    notifyListenerThatAdFailedToLoad("Floor price not reached.")
                } else {
                    // The listener is attached before loadAd so that the render callbacks reach
                    // this ad.
                    val view = CriteoBannerView(activity.baseContext).apply {
                        setCriteoBannerAdListener(createListener())
                        loadAd(bid)
                    }
                    bannerView = view
                }
            } else {
                notifyListenerThatAdFailedToLoad("No bid available from CriteoSDK")
            }
        }
    }

    private fun createListener(): CriteoBannerAdListener {
        return object : CriteoBannerAdListener {
            /**
             * Only this callback reports a successful load; an accepted bid alone does not.
             */
            override fun onAdReceived(view: CriteoBannerView) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToReceive(criteoErrorCode: CriteoErrorCode) {
                notifyListenerThatAdFailedToLoad("Obtained error code $criteoErrorCode")
            }

            @Suppress("EmptyFunctionBlock")
            override fun onAdLeftApplication() {
                // noop
            }

            /**
             * A click first asks the app to pause, then reports the click.
             */
            override fun onAdClicked() {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

        }
    }

    override fun getBannerView(): CriteoBannerView? = bannerView

    /**
     * Destroys the rendered view if a bid was accepted; before that there is nothing to release.
     */
    override fun unloadInternal() {
        bannerView?.destroy()
    }
}
