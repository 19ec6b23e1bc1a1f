/*
 * Runs a Display.io interstitial inside the FullscreenAd lifecycle. loadInternal asks
 * DisplayIoHelper for a placement id, and handleOnSuccess then fetches that placement, applies
 * targeting and requests an ad. When an ad arrives, the request listener stores it along with its
 * eCPM price and its creative and campaign ids, fires the win-notice URL, attaches an event
 * listener and reports the load. showInternal and unloadInternal act on the stored ad, so they do
 * nothing until onAdReceived has run, and the events seen while the ad is showing become pause,
 * shown, click and dismiss notifications.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.brandio.ads.Controller
import com.brandio.ads.ads.Ad
import com.brandio.ads.exceptions.DIOError
import com.brandio.ads.exceptions.DioSdkException
import com.brandio.ads.listeners.AdEventListener
import com.brandio.ads.listeners.AdRequestListener
import com.brandio.ads.placements.InterstitialPlacement
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad.Price
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.DisplayIoHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger

public class DisplayIOFullscreen : FullscreenAd() {

    public var loadedAd: Ad? = null
    public var interstitialPlacement: InterstitialPlacement? = null
    private var creativeId: String? = null
    private var campaignId: String? = null
    private var price: Price? = null

    /**
     * Both ids start as null, so before an ad is received this reads "bidder:null
     * creativeId:null".
     */
    override fun getAdditionalInfo(): String {
        return "bidder:$campaignId creativeId:$creativeId"
    }

    /**
     * Stays null until onAdReceived sets it from the ad's eCPM.
     */
    override fun getPrice(): Price? {
        return price
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String,
        gpid: String?
    ): Boolean {

        DisplayIoHelper.initializeAndExtractPlacementId(activity, adId).let { result ->
            when (result) {
                is ActionResult.Error -> {
                    notifyListenerThatAdFailedToLoad(result.message)
                }

                is ActionResult.Success -> handleOnSuccess(result.value)
            }
        }
        // Failures are reported through notifyListenerThatAdFailedToLoad, either at once or later
        // from the listener, and not through this return value.
        return true
    }

    /**
     * The try/catch is an expression whose Boolean result loadInternal ignores. Only
     * DioSdkException is caught, and a placement of any other type fails the load.
     */
    private fun handleOnSuccess(placementId: String) = try {
        val placement = Controller.getInstance().getPlacement(placementId)
        if (placement is InterstitialPlacement) {
            interstitialPlacement = placement
            val adRequestBuilder = placement.newAdRequestBuilder()
            DisplayIoHelper.setupTargeting(adRequestBuilder, targetingInformation)
            val adRequest = adRequestBuilder.build()
            // The listener is attached before requestAd, so the request's callbacks reach this
            // instance.
            adRequest.setAdRequestListener(createAdRequestListener())
            adRequest.requestAd()
            true
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Placement is not interstitial"))
            }
            notifyListenerThatAdFailedToLoad("Placement is not interstitial")
            false
        }
    } catch (e: DioSdkException) {
        if (Logger.isLoggable(Log.WARN)) {
            Logger.log(
                Log.WARN,
                Logger.formatMessage(this, "Exception when getting Display.io placement: ${e.message}")
            )
        }
        notifyListenerThatAdFailedToLoad("Exception when getting Display.io placement: ${e.message}")
        false
    }

    /**
     * Returns false when no ad has been received yet. Here activity is the inherited property and
     * not a parameter.
     */
    override fun showInternal() =
        loadedAd?.let { ad ->
            ad.showAd(activity)
            true
        } ?: false

    override fun unloadInternal() {
        // Does nothing when no ad was loaded.
        loadedAd?.close()
    }

    private fun createAdRequestListener() = object : AdRequestListener {
        override fun onAdReceived(ad: Ad?) {
            if (ad == null) {
                notifyListenerThatAdFailedToLoad("Ad received was null")
                // A null ad counts as a load failure and leaves the fields from any earlier ad
                // unchanged.
                return
            }
            // Store loaded ad for later usage
            loadedAd = ad

            // Set ad's ECPM
            price = Price(ad.ecpm, PriceInfo.Currency.USD)

            // Handle notify URL if it's not null
            ad.nurl?.let { nurlAddress ->
                val nurlWithAuctionPrice = nurlAddress.replace("\${AUCTION_MIN_TO_WIN}", ad.ecpm.toString())
                // The placeholder is escaped so that Kotlin does not interpolate it. For example,
                // with an ecpm of 1.5, a nurl ending "?p=${AUCTION_MIN_TO_WIN}" becomes "?p=1.5".
                GetRequest(nurlWithAuctionPrice, null, null)
            }

            // Store campaign and creative IDs
            creativeId = ad.creativeId
            // These fill the two slots that getAdditionalInfo reports.
            campaignId = ad.campaignId

            // Set event listener
            ad.setEventListener(createEventListener())

            // Notify that ad was loaded
            notifyListenerThatAdWasLoaded()
        }

        override fun onNoAds(error: DIOError?) {
            // With a null error this message reads "Ad request failed: null".
            notifyListenerThatAdFailedToLoad("Ad request failed: ${error?.message}")
        }

        override fun onFailedToLoad(error: DIOError?) {
            // Uses the same message as onNoAds, so the two failure causes cannot be told apart
            // downstream.
            notifyListenerThatAdFailedToLoad("Ad request failed: ${error?.message}")
        }
    }

    private fun createEventListener() = object : AdEventListener {
        override fun onShown(ad: Ad?) {
            // Pause is signalled before shown, so the app can halt its own activity first.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onFailedToShow(ad: Ad?, error: DIOError?) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        this@DisplayIOFullscreen,
                        "onFailedToShow called after showing the Display.io ad: ${error?.message}."
                    )
                )
            }
            // A failure to show is reported as a dismissal, just like onClosed, so the caller's
            // show flow still ends.
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onClosed(ad: Ad?) {
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onClicked(ad: Ad?) {
            // A click also triggers a pause, because it may leave the app.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        // Playback progress and sound events have no matching notification and are ignored.
        override fun onAdStarted(ad: Ad?) {
            // Not used
        }

        override fun onAdCompleted(ad: Ad?) {
            // Not used
        }

        override fun onSoundToggle(isEnabled: Boolean) {
            // Not used
        }

    }

}
