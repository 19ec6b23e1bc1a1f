/*
 * Loads and shows a rewarded video through the Unity Ads SDK. loadInternal resolves a placement id
 * via UnityHelper, registers it as in use and starts UnityAds.load, whose listener reports loaded
 * or failed. showInternal then plays that placement with a show listener that forwards start,
 * click and completion events. placementId and usedPlacementId tie a load to its unload, while
 * waitingForRewardCallback spans the time between show start and completion.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.UnityHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class UnityRewardedVideo : RewardedVideoAd() {

    /**
     * True only when addPlacementIdInUse returned true for this ad, so unloadInternal releases the
     * placement only if this instance registered it.
     */
    private var usedPlacementId = false
    private var placementId: String? = null
    /**
     * Set when playback starts and cleared on completion; while true,
     * shouldClearInteractionListener returns false, so the interaction listener stays in place
     * until the reward outcome is known.
     */
    private var waitingForRewardCallback = false

    /**
     * Returns false after reporting a failure when the placement cannot be resolved or registered;
     * returns true once the SDK load has started, and the final result arrives later through the
     * load listener.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        when (val placementIdResult = UnityHelper.initAndExtractPlacementId(adId, activity)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(placementIdResult.message)
                return false
            }
            is ActionResult.Success -> {
                placementId = placementIdResult.value
                // A Success whose value is null is treated as a load failure and never passed to
                // the SDK.
                if (placementId == null) {
                    notifyListenerThatAdFailedToLoad("Unity Ads default placement is not initialized")
                    return false
                }
                when (val result = UnityHelper.addPlacementIdInUse(placementId!!)) {
                    is ActionResult.Error -> {
                        notifyListenerThatAdFailedToLoad(result.message)
                        return false
                    }
                    is ActionResult.Success -> {
                        // Stores the helper's result as it is; a false value means unloadInternal
                        // will skip removePlacementIdInUse.
                        usedPlacementId = result.value
                    }
                }
                UnityAds.load(placementId, createIUnityAdsLoadListener())
                return true
            }
        }
    }

    private fun createIUnityAdsLoadListener(): IUnityAdsLoadListener {
        return object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onUnityAdsFailedToLoad(
                placementId: String?,
                unityAdsLoadError: UnityAds.UnityAdsLoadError?,
                message: String?
            ) {
                // Both values are interpolated as they are, so a null error with a null message
                // gives the text "null, null".
                notifyListenerThatAdFailedToLoad("$unityAdsLoadError, $message")
            }
        }
    }

    private fun createIUnityAdsShowListener(): IUnityAdsShowListener {
        return object : IUnityAdsShowListener {
            override fun onUnityAdsShowFailure(
                placementId: String?,
                unityAdsShowError: UnityAds.UnityAdsShowError?,
                message: String?
            ) {
            }

            override fun onUnityAdsShowStart(placementId: String?) {
                // Show callbacks name a placement; this comparison ignores events for any other
                // placement id, here and in the click and completion handlers.
                if (this@UnityRewardedVideo.placementId == placementId) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdIsShown()
                    waitingForRewardCallback = true
                }
            }

            override fun onUnityAdsShowClick(placementId: String?) {
                if (this@UnityRewardedVideo.placementId == placementId) {
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onUnityAdsShowComplete(
                placementId: String?,
                unityAdsShowCompletionState: UnityAds.UnityAdsShowCompletionState?
            ) {
                if (this@UnityRewardedVideo.placementId == placementId) {
                    // Only a COMPLETED state grants the incentive; any other state, including
                    // null, ends the show without a reward.
                    if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                        notifyListenerThatUserEarnedIncentive(null)
                    }
                    waitingForRewardCallback = false
                    // Clearing the listener is posted to the handler instead of done inline, so it
                    // runs after this callback returns and after the reward notification above.
                    handler.post {
                        interactionListener = null
                    }
                }
            }
        }
    }

    override fun showInternal(): Boolean {
        // Uses the placementId stored by loadInternal and reports true unconditionally, because
        // the SDK delivers show outcomes through the listener.
        UnityAds.show(activity, placementId, createIUnityAdsShowListener())
        return true
    }

    override fun unloadInternal() {
        // The !! depends on usedPlacementId being set only after loadInternal assigned a non-null
        // placementId.
        if (usedPlacementId) {
            UnityHelper.removePlacementIdInUse(placementId!!)
            usedPlacementId = false
        }
    }

    override fun shouldClearInteractionListener(): Boolean {
        return !waitingForRewardCallback
    }
}
