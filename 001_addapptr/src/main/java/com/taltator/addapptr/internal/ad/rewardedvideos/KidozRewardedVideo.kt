/*
 * Loads and shows Kidoz rewarded ads on top of the fullscreen ad base. loadInternal initializes
 * the SDK through KidozHelper and then requests an ad with a new callback object. The RewardedAd
 * passed to onAdLoaded is stored and later used by showInternal. The callback turns the show,
 * close and reward events into the base class's listener notifications.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.kidoz.sdk.api.ads.fullscreen.rewarded.RewardedAd
import com.kidoz.sdk.api.ads.fullscreen.rewarded.RewardedAdCallback
import com.kidoz.sdk.api.general.KidozError

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class KidozRewardedVideo : FullscreenAd() {
    private var kidozRewardedVideo : RewardedAd? = null

    override fun showInternal(): Boolean {
        var rvAdShown = false

        // Shows only an ad that was delivered and still reports itself loaded; true means that
        // show was requested.
        if (kidozRewardedVideo != null && kidozRewardedVideo!!.isLoaded) {
            rvAdShown = true
            kidozRewardedVideo?.show()
        }

        return rvAdShown
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val result = KidozHelper.initialize(activity, adId)
        when (result) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success<*> -> {
                // True only means the request was issued; the ad reference is set later, in
                // onAdLoaded.
                RewardedAd.load(activity, createRewardedAdCallback())
                return true
            }
        }
    }

    override fun unloadInternal() {
        // With the reference gone, showInternal returns false until another ad is loaded.
        kidozRewardedVideo = null
    }

    private fun createRewardedAdCallback(): RewardedAdCallback {
        return object : RewardedAdCallback {
            override fun onAdLoaded(ad: RewardedAd) {
                kidozRewardedVideo = ad
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(error: KidozError?) {
                // If the error or its message is null, a fixed text is reported instead.
                notifyListenerThatAdFailedToLoad(error?.message ?: "Kidoz load failed")
            }

            override fun onAdShown(ad: RewardedAd?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdFailedToShow(error: KidozError?) {
                notifyListenerThatAdFailedToLoad(error?.message ?: "Kidoz load failed")
            }

            override fun onAdImpression() {
            }

            override fun onAdClosed(p0: RewardedAd?) {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onRewardReceived() {
                // This callback carries no reward details, so null is passed as the reward.
                notifyListenerThatUserEarnedIncentive(null)
            }
        }
    }
}
