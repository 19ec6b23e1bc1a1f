/*
 * Loads an interstitial in two steps: AmazonHBHelper first obtains a bid, and only then is a
 * DTBAdInterstitial created and asked to fetch the creative for that bid's info. The bid's price
 * and creative ID are kept for getPrice and getAdditionalInfo. The interstitial listener turns its
 * load, open and leave-application events into the shared listener notifications, and the other
 * events are left empty.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.view.View

import androidx.annotation.RestrictTo

import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AmazonHBHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AmazonHBFullscreen : FullscreenAd() {

    private var interstitial: DTBAdInterstitial? = null
    private var creativeId: String? = null
    /**
     * Remains null until a bid succeeds; the price is always tagged as USD.
     */
    private var price: Ad.Price? = null

    override fun getPrice() = price

    /**
     * The value returned is the helper's own result, so loadInternal can report success before the
     * creative itself has loaded.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String) =
        AmazonHBHelper.load(activity, adId, true, 0, 0, object : AmazonHBHelper.LoadListener {
            override fun onFailed(reason: String) = notifyListenerThatAdFailedToLoad(reason)

            override fun onSucceeded(bidInfo: String, price: Double, creativeId: String) {
                this@AmazonHBFullscreen.price = Ad.Price(price, PriceInfo.Currency.USD)
                this@AmazonHBFullscreen.creativeId = creativeId
                // A new interstitial replaces any earlier one on each successful bid, and its
                // listener reports the actual load result.
                interstitial = DTBAdInterstitial(activity, createListener())
                interstitial?.fetchAd(bidInfo)
            }
        })

    private fun createListener() = object : DTBAdInterstitialListener {
        override fun onAdLoaded(adView: View?) = notifyListenerThatAdWasLoaded()

        // The failure is reported without a reason string.
        override fun onAdFailed(adView: View?) = notifyListenerThatAdFailedToLoad(null)

        override fun onAdClicked(adView: View?) {}

        // Clicks are counted when the user leaves the app, not in onAdClicked.
        override fun onAdLeftApplication(adView: View?) = notifyListenerThatAdWasClicked()

        override fun onAdOpen(adView: View?) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdClosed(adView: View?) {}

        override fun onImpressionFired(adView: View?) {}
    }

    override fun unloadInternal() {
        interstitial = null
    }

    override fun showInternal(): Boolean {
        interstitial?.show()
        return true
    }

    /**
     * The string template turns a missing creative ID into "creativeId:null".
     */
    override fun getAdditionalInfo() = "creativeId:$creativeId"
}
