/*
 * Wraps a HyBid rewarded ad in the RewardedVideoAd hooks. To load, it initializes PubNative,
 * extracts a zone id from the ad id and registers that zone with PubNativeHelper as in use. It
 * then builds and loads a HyBidRewardedAd whose listener maps HyBid events to base class
 * notifications. Unloading destroys the ad and releases the zone. A flag set when the ad opens
 * lets the close event report one dismissal, and pause or resume clear it.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.rewarded.HyBidRewardedAd
import org.jetbrains.annotations.Nullable

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class PubNativeRewardedVideo : RewardedVideoAd() {

    private var zoneIdForRV: String? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String
    ): Boolean {
        when (val actionResult = PubNativeHelper.initAndExtractZoneId(activity.application, adId)) {
            is ActionResult.Success -> {
                // If the zone cannot be registered as in use, the load is refused before any ad
                // object is made, and zoneIdForRV keeps its previous value.
                val addZoneResult = PubNativeHelper.addZoneIdInUse(actionResult.value)
                if (addZoneResult is ActionResult.Error) {
                    return false
                }
                zoneIdForRV = actionResult.value
            }
            is ActionResult.Error -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(javaClass, "Failed to initialize PubNative library: ${actionResult.message}")
                    )
                }
                return false
            }
        }
        // Only the success branch reaches this line, so zoneIdForRV holds the zone that was just
        // registered.
        rewardedAd = HyBidRewardedAd(activity, zoneIdForRV, createHyBidRewardedAdListener())
        rewardedAd?.load()
        return true
    }

    override fun showInternal(): Boolean {
        val rewardedAd = rewardedAd ?: return false
        if (!rewardedAd.isReady) {
            return false
        }

        rewardedAd.show()
        return true
    }

    override fun unloadInternal() {
        rewardedAd?.destroy()
        // Releases the zone that loadInternal registered with PubNativeHelper.
        zoneIdForRV?.let { PubNativeHelper.removeZoneIdInUse(it) }
    }

    private var rewardedAd: HyBidRewardedAd? = null
    private var shouldNotifyResume = false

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

    private fun createHyBidRewardedAdListener() = object : HyBidRewardedAd.Listener {

        override fun onRewardedLoaded() {
            notifyListenerThatAdWasLoaded()
        }

        override fun onRewardedLoadFailed(throwable: Throwable) {
            notifyListenerThatAdFailedToLoad("error code: ${throwable.localizedMessage}")
        }

        override fun onRewardedOpened() {
            // The flag is armed here, when the ad opens, rather than in showInternal, so a
            // dismissal is only reported for an ad that actually opened.
            shouldNotifyResume = true
            // Ad displayed
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onRewardedClosed() {
            if (shouldNotifyResume) {
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }

        override fun onRewardedClick() {
            notifyListenerThatAdWasClicked()
        }

        override fun onReward() {
            // HyBid's reward callback carries no reward details, so null is passed.
            notifyListenerThatUserEarnedIncentive(null)
        }

    }

    @Nullable
    override fun getAdditionalInfo(): String? {
        // Null while no ad has been created.
        return rewardedAd?.let { "creativeId:${it.creativeId}" }
    }
}
