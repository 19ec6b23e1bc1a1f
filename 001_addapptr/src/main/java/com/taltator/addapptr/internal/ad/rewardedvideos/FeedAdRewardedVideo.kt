/*
 * Adapts a FeedAd interstitial placement as a rewarded video in two stages. The request started in
 * loadInternal delivers a presenter through the request listener, and showInternal can only
 * succeed once that presenter has been stored. Before requesting, the adId must yield a placement
 * ID from FeedAdHelper, and FeedAd must accept a request for it. During playback, completion maps
 * to the reward, opening maps to a click, and errors map to the load-failure notification.
 * Unloading cancels the request and drops both the request handle and the presenter.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.feedad.android.FeedAd
import com.feedad.android.FeedAdError
import com.feedad.android.InterstitialAd
import com.feedad.android.InterstitialAdPlaybackListener
import com.feedad.android.InterstitialAdPresenter
import com.feedad.android.InterstitialAdRequestListener
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class FeedAdRewardedVideo : RewardedVideoAd() {

    private var interstitialAd: InterstitialAd? = null
    private var feedAdInterstitialAdPresenter: InterstitialAdPresenter? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // A null placement ID skips the request and falls to the "Failed to initialise FeedAd"
        // branch.
        val placementId = FeedAdHelper.initAndExtractPlacementId(activity.application, adId)

        placementId?.let {
            // If FeedAd refuses a request for this placement, the failure is reported and the
            // method returns false without requesting.
            if (FeedAd.canRequestAd(placementId)) {
                interstitialAd = FeedAd.requestInterstitialAd(
                    activity,
                    placementId,
                    createInterstitialAdRequestListener(),
                    FeedAdHelper.createAdRequestOptions(
                        targetingInformation,
                        info
                    )
                )
                // True only means the request was submitted; the ad counts as loaded only once
                // onAdLoaded stores a presenter.
                return true
            } else {
                notifyListenerThatAdFailedToLoad("FeedAd fullscreen can't be requested")
            }
        } ?: run {
            notifyListenerThatAdFailedToLoad("Failed to initialise FeedAd")
        }
        return false
    }

    override fun unloadInternal() {
        interstitialAd?.cancel()
        interstitialAd = null
        // With the presenter cleared, showInternal returns false until a new load succeeds.
        feedAdInterstitialAdPresenter = null
    }

    override fun showInternal(): Boolean {
        feedAdInterstitialAdPresenter?.let {
            // The presenter uses the inherited activity reference, not the one passed to
            // loadInternal; the pause and shown notifications follow the show call.
            it.show(activity, createInterstitialAdPlaybackListener(), true)
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    private fun createInterstitialAdRequestListener(): InterstitialAdRequestListener {
        return object : InterstitialAdRequestListener {
            override fun onAdLoaded(interstitialAdPresenter: InterstitialAdPresenter) {
                // Storing the presenter here is what makes a later showInternal succeed.
                feedAdInterstitialAdPresenter = interstitialAdPresenter
                notifyListenerThatAdWasLoaded()
            }

            override fun onError(feedAdError: FeedAdError) {
                notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
            }
        }
    }

    private fun createInterstitialAdPlaybackListener(): InterstitialAdPlaybackListener {
        return object : InterstitialAdPlaybackListener {
            override fun onSkipped() {
                // Ignored
            }

            override fun onPlacementComplete() {
                // The reward is null, so no name or amount is passed on.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onError(feedAdError: FeedAdError) {
                // Playback errors are also reported through the load-failure notification.
                notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
            }

            override fun onCanceled() {
                // Ignored
            }

            override fun onOpened() {
                // Opening is reported as a click, not as the ad being shown.
                notifyListenerThatAdWasClicked()
            }
        }
    }
}
