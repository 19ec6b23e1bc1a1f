/*
 * Adapts Tappx rewarded video to the RewardedVideoAd contract. Loading initializes the SDK,
 * creates a TappxRewardedVideo with a listener and requests an ad built from the targeting
 * information. Showing happens only once the SDK object reports ready, and unloading destroys it.
 * SDK callbacks are translated into the base class's notify calls.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.TappxHelper
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxRewardedVideoListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class TappxRewardedVideo : RewardedVideoAd() {

    /**
     * Holds the SDK object from load until unload; while it is null, show returns false.
     */
    var tappxRewardedVideo: com.tappx.sdk.android.TappxRewardedVideo? = null

    override fun showInternal(): Boolean {
        tappxRewardedVideo?.also {
            if (it.isReady()) {
                it.show()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        tappxRewardedVideo?.destroy()
        tappxRewardedVideo = null
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // Returns false without any failure notification when the helper's init fails.
        if (!TappxHelper.init(activity, adId)) return false
        tappxRewardedVideo = com.tappx.sdk.android.TappxRewardedVideo(activity, adId).apply {
            // The listener is attached before loadAd so the load result callbacks reach it.
            setListener(createTappxRewardedVideoListener())
            loadAd(TappxHelper.createAdRequest(targetingInformation))
        }
        return true
    }

    private fun createTappxRewardedVideoListener() =
        object : TappxRewardedVideoListener {
            override fun onRewardedVideoLoaded(video: com.tappx.sdk.android.TappxRewardedVideo) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedVideoLoadFailed(video: com.tappx.sdk.android.TappxRewardedVideo, error: TappxAdError?) {
                notifyListenerThatAdFailedToLoad("$error")
            }

            // Pause and shown are reported when playback starts, not when show is called.
            override fun onRewardedVideoStart(video: com.tappx.sdk.android.TappxRewardedVideo) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoClosed(video: com.tappx.sdk.android.TappxRewardedVideo) {
                // Empty on purpose
            }

            // The reward is granted on completion, with a null argument.
            override fun onRewardedVideoCompleted(video: com.tappx.sdk.android.TappxRewardedVideo) {
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onRewardedVideoPlaybackFailed(video: com.tappx.sdk.android.TappxRewardedVideo) {
                // Empty on purpose
            }

            override fun onRewardedVideoClicked(video: com.tappx.sdk.android.TappxRewardedVideo) {
                notifyListenerThatAdWasClicked()
            }
        }
}
