/*
 * Loads and shows Unity Ads placements as a fullscreen ad. loadInternal resolves the placement id
 * through the helper, registers it as in use and starts UnityAds.load, whose listener reports load
 * success or failure. showInternal passes the stored placement to UnityAds.show and forwards start
 * and click events only for that placement. unloadInternal releases the registration only if this
 * instance made it.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.UnityHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class UnityFullscreen : FullscreenAd() {
    private var placementId: String? = null
    /**
     * Holds the helper's Success value; it decides whether unloadInternal must release the
     * placement.
     */
    private var usedPlacementId = false

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        when (val result = UnityHelper.initAndExtractPlacementId(adId, activity)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                placementId = result.value
            }
        }

        // The run branch covers a Success whose value is null, reported as an uninitialised
        // default placement.
        placementId?.let { placementId ->
            when (val addPlacementIdInUseResult = UnityHelper.addPlacementIdInUse(placementId)) {
                is ActionResult.Error -> {
                    notifyListenerThatAdFailedToLoad(addPlacementIdInUseResult.message)
                    return false
                }
                is ActionResult.Success -> {
                    usedPlacementId = addPlacementIdInUseResult.value
                }
            }

            UnityAds.load(placementId, object : IUnityAdsLoadListener {
                override fun onUnityAdsAdLoaded(placementId: String?) {
                    notifyListenerThatAdWasLoaded()
                }

                override fun onUnityAdsFailedToLoad(
                    placementId: String?,
                    error: UnityAds.UnityAdsLoadError?,
                    message: String?
                ) {
                    // Either part may be null, which prints as the text null.
                    notifyListenerThatAdFailedToLoad("$error, $message")
                }
            })
        } ?: run {
            notifyListenerThatAdFailedToLoad("Unity Ads default placement is not initialized")
            return false
        }
        return true
    }

    public override fun showInternal(): Boolean {
        UnityAds.show(activity, placementId, object: IUnityAdsShowListener {
            // Show failures and completion are not forwarded to the listener.
            override fun onUnityAdsShowFailure(placementName: String, unityAdsShowError: UnityAds.UnityAdsShowError, s1: String) {}

            override fun onUnityAdsShowStart(placementName: String) {
                // Comparing names drops callbacks meant for other placements shown through the
                // same SDK.
                if (placementId == placementName) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdIsShown()
                }
            }

            override fun onUnityAdsShowClick(placementName: String) {
                if (placementId == placementName) {
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onUnityAdsShowComplete(placementName: String, unityAdsShowCompletionState: UnityAds.UnityAdsShowCompletionState) {}

        })
        // True is returned at once, without waiting for any show callback.
        return true
    }

    public override fun unloadInternal() {
        if (usedPlacementId) {
            UnityHelper.removePlacementIdInUse(placementId!!)
            // Clearing the flag makes a repeated unload a no-op.
            usedPlacementId = false
        }
    }
}
