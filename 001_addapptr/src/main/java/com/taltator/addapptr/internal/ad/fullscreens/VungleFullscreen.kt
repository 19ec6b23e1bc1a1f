/*
 * Loads and shows a Vungle interstitial for the fullscreen base class. Loading first asks
 * VungleHelper for a placement. On success, the placement id is stored and an InterstitialAd is
 * built with a fresh listener and started loading; a helper failure is reported at once. Every SDK
 * callback is checked against the stored placement id, so loaded, shown, clicked, ended and failed
 * events reach the base-class notifiers only for this ad's placement. Showing needs both a stored
 * placement and an ad that reports it can play.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

internal class VungleFullscreen : FullscreenAd() {
    private var interstitialAd: InterstitialAd? = null
    private var placementId: String? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean =
        VungleHelper.makeRequest(activity, adId, object : VungleHelper.LoadListener {
            override fun onSucceeded(placementId: String) {
                // The id is stored before load() so the listener's placement comparisons already
                // have a value when the SDK callbacks arrive.
                this@VungleFullscreen.placementId = placementId
                val interstitialAd = InterstitialAd(activity, placementId, AdConfig())
                interstitialAd.adListener = createBaseAdListener()
                interstitialAd.load()
                this@VungleFullscreen.interstitialAd = interstitialAd
            }

            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }
        })

    override fun showInternal(): Boolean {
        placementId?.let {
            val interstitial = interstitialAd
            // If the ad is missing or reports it cannot play, this returns false and the caller
            // sees the show as failed.
            if (interstitial?.canPlayAd() == true) {
                interstitial.play()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        // Detaching the listener keeps late SDK callbacks from notifying the base class after
        // unload.
        interstitialAd?.adListener = null
        interstitialAd = null
    }

    private fun createBaseAdListener() = object : InterstitialAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            // The load counts only when the ad can play and belongs to this placement; in any
            // other case it is reported as a failed load.
            if (baseAd.canPlayAd() && placementId.equals(baseAd.placementId)) {
                notifyListenerThatAdWasLoaded()
            } else {
                notifyListenerThatAdFailedToLoad("Vungle fullscreen ad cannot play")
            }
        }

        override fun onAdStart(baseAd: BaseAd) {
            if (placementId.equals(baseAd.placementId)) {
                // Pause is notified before shown, so the app is paused before it learns the ad is
                // on screen.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }
        }

        override fun onAdImpression(baseAd: BaseAd) {}

        override fun onAdEnd(baseAd: BaseAd) {
            if (placementId.equals(baseAd.placementId)) {
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }

        override fun onAdClicked(baseAd: BaseAd) {
            if (placementId.equals(baseAd.placementId)) {
                notifyListenerThatAdWasClicked()
            }
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {}

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            if (placementId.equals(baseAd.placementId)) {
                // A playback failure is reported through the failed-to-load notifier, with the SDK
                // message prefixed by "Failed to play: ".
                notifyListenerThatAdFailedToLoad("Failed to play: ${adError.localizedMessage}")
            }
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            if (placementId.equals(baseAd.placementId)) {
                notifyListenerThatAdFailedToLoad(adError.localizedMessage)
            }
        }
    }

    /**
     * With no ad object this yields "creativeId:null".
     */
    override fun getAdditionalInfo(): String? = "creativeId:${interstitialAd?.creativeId}"
}
