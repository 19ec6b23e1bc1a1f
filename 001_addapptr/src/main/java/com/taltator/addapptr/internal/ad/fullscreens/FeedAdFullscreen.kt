/*
 * Adapts a FeedAd interstitial to FullscreenAd in two stages. loadInternal resolves a placement
 * through FeedAdHelper and requests an ad, whose request listener stores a presenter once the ad
 * has loaded. showInternal needs that presenter and attaches a playback listener when it shows.
 * unloadInternal cancels the request and clears both fields, so a show after an unload returns
 * false until a new load succeeds.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import androidx.annotation.RestrictTo
import com.feedad.android.FeedAd
import com.feedad.android.FeedAdError
import com.feedad.android.InterstitialAd
import com.feedad.android.InterstitialAdPlaybackListener
import com.feedad.android.InterstitialAdPresenter
import com.feedad.android.InterstitialAdRequestListener
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class FeedAdFullscreen: FullscreenAd() {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Set only by onAdLoaded of the request listener, so it stays null while a request is pending
     * or after it fails.
     */
    private var feedAdInterstitialAdPresenter: InterstitialAdPresenter? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // A null placement id means the helper could not initialize the SDK or extract a placement
        // from adId, and the load fails at once.
        val placementId = FeedAdHelper.initAndExtractPlacementId(activity.application, adId)
        if (placementId == null) {
            notifyListenerThatAdFailedToLoad("Failed to initialise FeedAd")
            return false
        }
        // The SDK is asked first whether this placement can be requested. If it cannot, the load
        // is reported as failed without making a request.
        if (FeedAd.canRequestAd(placementId)) {
            interstitialAd = FeedAd.requestInterstitialAd(
                activity,
                placementId,
                createInterstitialAdRequestListener(),
                FeedAdHelper.createAdRequestOptions(targetingInformation)
            )
        } else {
            notifyListenerThatAdFailedToLoad("FeedAd fullscreen can't be requested")
            return false
        }

        return true
    }

    override fun unloadInternal() {
        // The pending request is cancelled and both fields are cleared, so a later show finds no
        // presenter.
        interstitialAd?.cancel()
        interstitialAd = null
        feedAdInterstitialAdPresenter = null
    }

    override fun showInternal(): Boolean {
        feedAdInterstitialAdPresenter?.let {
            // Shows in the base class's activity. The pause and shown notifications are sent right
            // after this call, not from a playback callback.
            it.show(activity, createInterstitialAdPlaybackListener(), true)
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    private fun createInterstitialAdRequestListener() = object: InterstitialAdRequestListener {
        override fun onAdLoaded(interstitialAdPresenter: InterstitialAdPresenter) {
            feedAdInterstitialAdPresenter = interstitialAdPresenter
            notifyListenerThatAdWasLoaded()
        }

        override fun onError(feedAdError: FeedAdError) {
            notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
        }

    }

    private fun createInterstitialAdPlaybackListener() = object: InterstitialAdPlaybackListener {

        override fun onCanceled() {}
        override fun onPlacementComplete() {}

        // Opening the ad is reported as a click.
        override fun onOpened() {
            notifyListenerThatAdWasClicked()
        }

        // Errors during playback are reported through the failed-to-load notification.
        override fun onError(feedAdError: FeedAdError) {
            notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
        }

        override fun onSkipped() {}
    }
}
