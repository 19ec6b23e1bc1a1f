/*
 * Loads and shows a Display.io rewarded video and reports its progress through the parent class's
 * listener notifications. loadInternal sets up the SDK through DisplayIoHelper and gets a
 * placement id. On success, handleOnSuccess builds a targeted request on that interstitial
 * placement. When an ad arrives, the request listener stores it as loadedAd, records its eCPM as a
 * USD price and fills in the win URL. It then attaches an event listener that turns show, click,
 * completion and close events into notifications. showInternal and unloadInternal only act on
 * loadedAd, so they do nothing until onAdReceived has stored an ad.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.brandio.ads.Controller
import com.brandio.ads.ads.Ad
import com.brandio.ads.exceptions.DIOError
import com.brandio.ads.exceptions.DioSdkException
import com.brandio.ads.listeners.AdEventListener
import com.brandio.ads.listeners.AdRequestListener
import com.brandio.ads.placements.InterstitialPlacement
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad.Price
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.DisplayIoHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger

class DisplayIORewardedVideo : RewardedVideoAd() {
    var loadedAd: Ad? = null
    var interstitialPlacement: InterstitialPlacement? = null

    private var creativeId: String? = null
    private var campaignId: String? = null

    private var price: Price? = null

    /**
     * Before an ad is received both ids are null, so this yields "bidder:null creativeId:null".
     */
    override fun getAdditionalInfo(): String {
        return "bidder:$campaignId creativeId:$creativeId"
    }

    override fun getPrice(): Price? = price

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        DisplayIoHelper.initializeAndExtractPlacementId(activity, adId).let { result ->
            when (result) {
                is ActionResult.Error -> notifyListenerThatAdFailedToLoad(result.message)
                is ActionResult.Success -> handleOnSuccess(result.value)
            }
        }

        // Always returns true, whatever the setup result was; any failure reaches the caller only
        // through notifyListenerThatAdFailedToLoad.
        return true
    }

    /**
     * Returns true only once requestAd has been issued. A non-interstitial placement or a
     * DioSdkException reports a load failure instead and returns false.
     */
    private fun handleOnSuccess(placementId: String): Boolean {
        var adNewPending = false
        try {
            val placement = Controller.getInstance().getPlacement(placementId)
            if (placement is InterstitialPlacement) {
                interstitialPlacement = placement
                val adRequestBuilder = interstitialPlacement!!.newAdRequestBuilder()
                DisplayIoHelper.setupTargeting(adRequestBuilder, targetingInformation)
                val adRequest = adRequestBuilder.build()
                adRequest.setAdRequestListener(createAdRequestListener())
                adRequest.requestAd()

                adNewPending = true
            } else {
                Logger.e(this) { "Placement is not interstitial" }
                notifyListenerThatAdFailedToLoad("Placement is not interstitial")
            }
        } catch (e: DioSdkException) {
            Logger.w(this) { "Exception when getting Display.io placement: ${e.message}" }
            notifyListenerThatAdFailedToLoad("Exception when getting Display.io placement: ${e.message}")
        }
        return adNewPending
    }

    override fun showInternal(): Boolean {
        // Returns false when no ad has been received yet, so a show attempt before loading counts
        // as failed.
        return loadedAd?.let {
            it.showAd(activity)
            true
        } ?: false
    }

    override fun unloadInternal() {
        loadedAd?.close()
    }

    private fun createAdRequestListener() = object : AdRequestListener {
        override fun onAdReceived(ad: Ad?) {
            // A null ad reports a failure and returns early, leaving loadedAd, price and the ids
            // as they were.
            ad ?: let {
                notifyListenerThatAdFailedToLoad("Ad received was null")
                return
            }
            loadedAd = ad
            price = Price(ad.ecpm, PriceInfo.Currency.USD)
            ad.nurl?.also {
                // The backslash stops Kotlin string templating, so the literal placeholder token
                // is matched; with an eCPM of 1.5 the token becomes "1.5".
                val modifiedUrl = it.replace("\${AUCTION_MIN_TO_WIN}", ad.ecpm.toString())
                GetRequest(modifiedUrl, null, null)
            }
            creativeId = ad.creativeId
            campaignId = ad.campaignId
            // The event listener is attached before the loaded notification, so show events that
            // follow are not missed.
            ad.eventListener = createEventListener()
            notifyListenerThatAdWasLoaded()
        }

        override fun onNoAds(error: DIOError?) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${error?.message}")
        }

        override fun onFailedToLoad(error: DIOError?) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${error?.message}")
        }
    }

    private fun createEventListener(): AdEventListener {
        return object : AdEventListener {
            override fun onAdCompleted(ad: Ad?) {
                // Completion grants the reward, passing null as the reward details.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onAdStarted(ad: Ad?) {
            }

            override fun onShown(ad: Ad?) {
                // Pause is signalled before the shown notification; onClicked uses the same order.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onFailedToShow(ad: Ad?, error: DIOError?) {
                Logger.w(this@DisplayIORewardedVideo) { "onFailedToShow called after showing the Display.io ad: ${error?.message}." }
                // A failure to show ends in the same dismissal notification as onClosed.
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onClicked(ad: Ad?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onClosed(ad: Ad?) {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onSoundToggle(isSoundEnabled: Boolean) {
            }
        }
    }
}
