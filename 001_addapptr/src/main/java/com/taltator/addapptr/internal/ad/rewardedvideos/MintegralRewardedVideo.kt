/*
 * Loads and shows Mintegral rewarded videos through an MBRewardVideoHandler. loadInternal gets
 * placement and unit ids from MintegralHelper, builds a new handler, applies the mute setting and
 * a listener, and starts loading. The listener turns the SDK events into the base class's
 * notifications, including a reward built from RewardInfo on close. showInternal passes a user id
 * when one is known, and getAdditionalInfo reports the handler's creative id.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class MintegralRewardedVideo : RewardedVideoAd() {
    /**
     * Replaced on each successful load and cleared by unloadInternal; showInternal needs it
     * present and ready.
     */
    private var mbRewardedVideoHandler : MBRewardVideoHandler? = null

    override fun showInternal(): Boolean {
        if (mbRewardedVideoHandler != null && mbRewardedVideoHandler!!.isReady) {
            // The user id comes from info first, then from targeting's userID; with neither, show
            // is called without an id.
            if (info?.userId != null && mbRewardedVideoHandler != null) {
                mbRewardedVideoHandler?.show(info?.userId)
            } else {
                targetingInformation?.userTargeting?.userID?.let { userId ->
                    mbRewardedVideoHandler?.show(userId)
                } ?: mbRewardedVideoHandler?.show()
            }

            // True once show was called; the shown state itself is reported by onAdShow.
            return true
        }

        return false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val result = MintegralHelper.initAndExtractMintegralValues(this.activity.application, adId)
        when (result) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                val mintegralValues = result.value

                mbRewardedVideoHandler = MBRewardVideoHandler(
                    this.activity,
                    mintegralValues.placementId,
                    mintegralValues.unitId
                )

                // The mute flag is read only here, so a later change to isMuteVideoAds does not
                // affect a handler that is already loaded.
                mbRewardedVideoHandler?.playVideoMute(if(isMuteVideoAds) 1 else 2)
                // The listener is attached before load() so that the load callbacks are not
                // missed.
                mbRewardedVideoHandler?.setRewardVideoListener(createRewardVideoListener())
                mbRewardedVideoHandler?.load()
                return true
            }
        }
    }

    override fun unloadInternal() {
        mbRewardedVideoHandler = null
    }

    private fun createRewardVideoListener(): RewardVideoListener {
        return object : RewardVideoListener {
            override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
                // Loaded is reported only when the video has loaded; onLoadSuccess below stays
                // empty.
                notifyListenerThatAdWasLoaded()
            }

            override fun onLoadSuccess(mBridgeIds: MBridgeIds?) {
            }

            override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, message: String?) {
                notifyListenerThatAdFailedToLoad(message)
            }

            override fun onAdShow(mBridgeIds: MBridgeIds?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
                // A reward is sent only if RewardInfo is present and marks a complete view;
                // dismissal is reported in both cases.
                rewardInfo?.let {
                    if (it.isCompleteView) {
                        notifyListenerThatUserEarnedIncentive(AATKitReward(it.rewardName, it.rewardAmount))
                    }
                }
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onShowFail(mBridgeIds: MBridgeIds?, message: String?) {
                notifyListenerThatAdFailedToLoad(message)
            }

            override fun onVideoAdClicked(mBridgeIds: MBridgeIds?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
            }

            override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
            }
        }
    }

    override fun getAdditionalInfo(): String? {
        // MintegralRewardedVideo supports additionalInfo
        return "creativeId:" + mbRewardedVideoHandler?.creativeIdWithUnitId
    }
}
