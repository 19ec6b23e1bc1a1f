/*
 * Loads and shows rewarded video ads through the Bluestack SDK. It does this by splitting a
 * two-part ad id into an app id and a placement, initialising the SDK, and claiming the placement
 * in a shared in-use registry held by BluestackHelper. The SDK's callbacks are relayed to the base
 * class's listener notifications. After load succeeds, showInternal plays the video once it is
 * ready. unloadInternal frees the SDK object and releases the claimed placement, so the same
 * placement can be loaded again.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MAdvertiseRewardedVideo
import com.mngads.listener.MAdvertiseRewardedVideoListener
import com.mngads.models.MAdvertiseVideoReward

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class BluestackRewardedVideo : RewardedVideoAd() {
    /**
     * Set only after a load request has been issued. Cleared on unload, and showInternal refuses
     * to show while it is null.
     */
    private var mAdvertiseRewardedVideo: MAdvertiseRewardedVideo? = null

    /**
     * The placement this instance has claimed in BluestackHelper's in-use registry. It is held so
     * that unload can release the claim.
     */
    private var placementId: String? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // Only the first two parts are used. For example, "123:456:x" gives appId "123" and
        // placementId "456"; a single-part id such as "123" fails below.
        val adIdParts = adId.split(":").toTypedArray()
        // This local hides the field of the same name, which is why the field is written through
        // `this.` further down.
        val placementId: String?
        val appId: String?
        if (adIdParts.size >= 2) {
            appId = adIdParts[0]
            placementId = adIdParts[1]
        } else {
            Logger.w(
                BluestackRewardedVideo::class.java,
                "Not enough arguments for Bluestack config! Check your network key configuration."
            )
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }

        // Any exception from SDK setup or the load request is reported as a load failure, and the
        // method returns false.
        return try {
            if (!BluestackHelper.initialize(activity, appId)) {
                notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                return false
            }

            // Bluestack expects the placement in the form "/appId/placementId"
            val bluestackPlacementId = "/%s/%s".format(appId, placementId)

            val mngPreference = BluestackHelper.createMngPreference(activity, targetingInformation)

            // Check if placementId is already in use
            if (!BluestackHelper.addPlacementIdInUse(placementId)) {
                notifyListenerThatAdFailedToLoad("placementId $placementId is already in use")
                return false
            }
            // Remember the placementId so it can be released on unload
            this.placementId = placementId

            val adRewardedVideo = MAdvertiseRewardedVideo(activity)
            // With appId "123" and placementId "456", this becomes "/123/456".
            adRewardedVideo.placementId = bluestackPlacementId
            adRewardedVideo.setRewardedVideoListener(createMAdvertiseRewardedVideoListener())
            adRewardedVideo.loadRewardedVideo(mngPreference)
            mAdvertiseRewardedVideo = adRewardedVideo
            true
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            false
        }
    }

    override fun showInternal(): Boolean {
        val video = mAdvertiseRewardedVideo ?: return false
        return if (video.isRewardedVideoReady) mAdvertiseRewardedVideo!!.showRewardedVideo() else false
    }

    override fun unloadInternal() {
        // The SDK object is released before the placement claim is dropped.
        mAdvertiseRewardedVideo?.releaseMemory()
        mAdvertiseRewardedVideo = null
        if (placementId != null) {
            BluestackHelper.removePlacementIdInUse(placementId!!)
            placementId = null
        }
    }

    private fun createMAdvertiseRewardedVideoListener(): MAdvertiseRewardedVideoListener {
        return object : MAdvertiseRewardedVideoListener {
            override fun onRewardedVideoError(e: Exception) {
                notifyListenerThatAdFailedToLoad(e.localizedMessage)
            }

            override fun onRewardedVideoLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            /**
             * The pause notification is sent before the shown notification.
             */
            override fun onRewardedVideoAppeared() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onRewardedVideoClosed() {}
            /**
             * A reward with no details is still passed on, as a null reward. The numeric amount is
             * converted to a string for AATKitReward.
             */
            override fun onUserRewardEarned(mAdvertiseVideoReward: MAdvertiseVideoReward?) {
                if (mAdvertiseVideoReward != null) {
                    notifyListenerThatUserEarnedIncentive(
                        AATKitReward(
                            mAdvertiseVideoReward.type,
                            mAdvertiseVideoReward.amount.toString()
                        )
                    )
                } else {
                    notifyListenerThatUserEarnedIncentive(null)
                }
            }
        }
    }
}
