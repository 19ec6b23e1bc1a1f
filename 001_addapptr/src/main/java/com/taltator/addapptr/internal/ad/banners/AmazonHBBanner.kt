/*
 * Loads a banner in two steps: AmazonHBHelper.load obtains a bid, and only on success is a
 * DTBAdView created inside a FrameLayout and told to fetch that bid's creative. The bid's price
 * and creative id are kept for reporting, and results reach the base class through its
 * notifyListener calls.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.RestrictTo

import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.AmazonHBHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AmazonHBBanner : BannerAd() {

    private var price: Ad.Price? = null
    private var adView: DTBAdView? = null
    private var creativeId: String? = null
    private var bannerFrame: FrameLayout? = null

    override fun getPrice(): Ad.Price? {
        return price
    }

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {
        // Sizes are adjusted before the request: Banner768x90 asks for width 728 with its own
        // height, and Banner320x53 asks for height 50, so it is requested as 320x50; other sizes
        // pass through unchanged.
        val width = if (size == BannerSize.Banner768x90) 728 else size.width
        val height = if (size == BannerSize.Banner320x53) 50 else size.height
        return AmazonHBHelper.load(activity, adId, false, width, height, object : AmazonHBHelper.LoadListener {
            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }

            override fun onSucceeded(bidInfo: String, price: Double, creativeId: String) {
                // The bid price is always recorded in USD; getPrice returns null until this runs.
                this@AmazonHBBanner.price = Ad.Price(price, PriceInfo.Currency.USD)
                this@AmazonHBBanner.creativeId = creativeId

                bannerFrame = FrameLayout(activity)
                adView = DTBAdView(activity, createListener())
                // The view joins the frame before fetchAd, so the frame that getBannerView returns
                // holds the creative once it renders.
                bannerFrame?.addView(adView)
                adView?.fetchAd(bidInfo)
            }

        })
    }

    private fun createListener(): DTBAdBannerListener {
        return object : DTBAdBannerListener {
            override fun onAdLoaded(view: View) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailed(view: View) {
                notifyListenerThatAdFailedToLoad(null)
            }

            override fun onAdClicked(view: View) {}
            override fun onAdOpen(view: View) {}
            override fun onAdClosed(view: View) {}
            /**
             * Leaving the application is the only event reported as a click, with the pause
             * notified first.
             */
            override fun onAdLeftApplication(view: View) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onImpressionFired(view: View) {}
        }
    }

    override fun unloadInternal() {
        // Only references are dropped; no teardown call is made on the view.
        adView = null
        bannerFrame = null
    }

    override fun getBannerView(): View? {
        return bannerFrame
    }

    override fun getAdditionalInfo(): String? {
        // Before a bid succeeds creativeId is null, giving "creativeId:null".
        return "creativeId:$creativeId"
    }

}
