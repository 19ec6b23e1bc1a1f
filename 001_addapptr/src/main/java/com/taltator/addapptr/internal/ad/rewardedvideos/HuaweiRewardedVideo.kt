/*
 * Loads and shows a Huawei Ads rewarded video. Each load initializes HwAds, applies the mute
 * setting and the request options from the network config, then creates a fresh RewardAd and loads
 * it with a listener that reports success or an error code. Showing requires isLoaded and attaches
 * a second listener. That listener turns opening into pause and shown notifications and forwards
 * the reward's name and amount. Pause and resume are forwarded to the SDK object around the
 * inherited behavior, and unloading destroys and clears it.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdLoadListener
import com.huawei.hms.ads.reward.RewardAdStatusListener
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.HuaweiHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class HuaweiRewardedVideo : RewardedVideoAd() {

    private var rewardAd: RewardAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {

        // Initialization and muting run on every load, so a changed isMuteVideoAds takes effect on
        // the next load.
        HwAds.init(activity)
        HwAds.setVideoMuted(isMuteVideoAds)
        HuaweiHelper.setRequestOptions(config.network)
        val adParam = AdParam.Builder().build()
        // A new RewardAd is created per load; results arrive asynchronously, so returning true
        // only means the request was issued.
        rewardAd = RewardAd(activity, adId)
        rewardAd?.loadAd(adParam, RewardAdStateListener())
        return true
    }

    override fun showInternal(): Boolean {
        rewardAd?.let {
            if (it.isLoaded) {
                // Pause and shown notifications come from onRewardAdOpened, so they fire only if
                // the SDK actually opens the ad.
                it.show(activity, RewardAdActionStateListener())
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        rewardAd?.destroy()
        rewardAd = null
    }

    override fun pause() {
        // The SDK object is paused before the inherited pause and resumed after the inherited
        // resume, so the two unwind in reverse order.
        rewardAd?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        rewardAd?.resume()
    }

    @Suppress("DEPRECATION")
    private inner class RewardAdStateListener : RewardAdLoadListener() {
        /**
         * Called when an advertisement is loaded.
         */
        override fun onRewardedLoaded() {
            super.onRewardedLoaded()
            notifyListenerThatAdWasLoaded()
        }

        /**
         * Called when an advertisement fails to be loaded.
         */
        override fun onRewardAdFailedToLoad(errorCode: Int) {
            // Only the numeric code is available, so the message is "error code " followed by that
            // number.
            notifyListenerThatAdFailedToLoad("error code $errorCode")
            super.onRewardAdFailedToLoad(errorCode)
        }
    }

    private inner class RewardAdActionStateListener : RewardAdStatusListener() {
        /**
         * Called when an advertisement is opened.
         */
        override fun onRewardAdOpened() {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            super.onRewardAdOpened()
        }

        /**
         * Called when an advertisement reward is successful.
         *
         * @param reward advertisement reward
         * @see Reward
         */
        override fun onRewarded(reward: Reward) {
            // The amount is turned into a string, so an amount of 10 is passed on as "10".
            notifyListenerThatUserEarnedIncentive(AATKitReward(reward.name, reward.amount.toString()))
            super.onRewarded(reward)
        }
    }
}
