/*
 * Wraps an Ogury rewarded ad in the RewardedVideoAd hooks. To load, it first runs OguryHelper,
 * which initializes the SDK and parses the ad id into an ad unit. It then creates, wires and loads
 * an OguryRewardedAd whose listener turns Ogury events into base class notifications. A show is
 * only possible once Ogury reports the ad as loaded, and each show arms a flag so that the later
 * close event reports a dismissal. Pause and resume clear that flag, so a close that comes after
 * either of them is not reported.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.OguryHelper
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryReward
import com.ogury.ad.OguryRewardedAd
import com.ogury.ad.OguryRewardedAdListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class OguryRewardedVideo : RewardedVideoAd() {

    /**
     * Set by showInternal and cleared by onAdClosed, so at most one dismissal is reported per
     * show.
     */
    private var shouldNotifyResume = false

    private var rewardedVideo: OguryRewardedAd? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String
    ): Boolean {
        // This returns true at once; whether the load succeeded is only reported later through the
        // helper and ad listener callbacks.
        OguryHelper.initAndParseKey(activity.application, adId, object : OguryHelper.LoadListener {
            override fun onSucceeded(oguryArguments: OguryHelper.OguryArguments) {
                OguryRewardedAd(activity, oguryArguments.adUnitId)
                    .apply {
                        // The listener is attached before load() so that the load result event
                        // reaches it.
                        setListener(createRewardedVideoListener())
                        load()
                    }
                    .also { rewardedVideo = it }
            }

            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }
        })
        return true
    }

    private fun createRewardedVideoListener() = object : OguryRewardedAdListener {
        override fun onAdRewarded(ad: OguryRewardedAd, reward: OguryReward) {
            notifyListenerThatUserEarnedIncentive(AATKitReward(reward.name, reward.value))
        }

        override fun onAdLoaded(p0: OguryRewardedAd) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdClicked(p0: OguryRewardedAd) {
            notifyListenerThatAdWasClicked()
        }

        override fun onAdClosed(p0: OguryRewardedAd) {
            if (shouldNotifyResume) {
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }

        override fun onAdError(p0: OguryRewardedAd, p1: OguryAdError) {
            notifyListenerThatAdFailedToLoad(p1.localizedMessage)
        }

        override fun onAdImpression(p0: OguryRewardedAd) {
            // Ad displayed
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }
    }

    override fun pause() {
        reset()
        super.pause()
    }

    override fun resume(activity: Activity) {
        reset()
        super.resume(activity)
    }

    private fun reset() {
        shouldNotifyResume = false

    }

    override fun showInternal(): Boolean {
        val rewardedVideo = rewardedVideo ?: return false
        if (!rewardedVideo.isLoaded) {
            return false
        }
        shouldNotifyResume = true
        rewardedVideo.show()
        return true
    }

    override fun unloadInternal() {
        rewardedVideo = null
    }
}
