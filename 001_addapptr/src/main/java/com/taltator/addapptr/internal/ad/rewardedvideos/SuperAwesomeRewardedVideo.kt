/*
 * Adapts the SuperAwesome video SDK, driven through static SAVideoAd calls, to the RewardedVideoAd
 * contract. Loading claims a process-wide slot held in the companion, resolves a placement ID,
 * pushes configured options into the SDK and starts a load. Showing plays that placement, and
 * unloading frees the slot and removes the ad. SDK events reach the base class's notify calls
 * through one SAInterface listener.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.SuperAwesomeOptions
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.SuperAwesomeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import tv.superawesome.lib.sabumperpage.SABumperPage
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAVideoAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SuperAwesomeRewardedVideo : RewardedVideoAd() {

    /**
     * Non-null only between a successful load and unload, and also marks that this instance owns
     * the shared slot.
     */
    private var placementId: Int? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // Another instance holds the slot; SAVideoAd settings and listener are static, so a second
        // load would replace them.
        if (rewardedVideoInUse) {
            notifyListenerThatAdFailedToLoad("SuperAwesome rewarded video ad already in use")
            return false
        }
        val result = SuperAwesomeHelper.initAndExtractPlacementId(activity, adId)
        if (result is ActionResult.Error) {
            notifyListenerThatAdFailedToLoad(result.message)
            return false
        }
        result as ActionResult.Success
        // The slot is claimed only after init succeeds, so a failed init leaves it free.
        rewardedVideoInUse = true
        placementId = result.value

        SAVideoAd.setConfigurationProduction()
        val superAwesomeOptions = AdNetworkConfigurationsHelper.getAdNetworkOptions()?.superAwesomeOptions
        // Only set fields are applied; a null one leaves the SDK's static setting as it was,
        // possibly from an earlier load.
        superAwesomeOptions?.rewardedVideoOptionsOptions?.let {
            it.bumperPageCustomAppName?.let { SABumperPage.overrideName(it) }
            it.bumperPageLogo?.let { SABumperPage.overrideLogo(it) }
            it.parentalGateEnabled?.let { SAVideoAd.setParentalGate(it) }
            it.bumperPageEnabled?.let { SAVideoAd.setBumperPage(it) }
            it.orientation?.let { orientation ->
                when (orientation) {
                    SuperAwesomeOptions.Orientation.PORTRAIT -> SAVideoAd.setOrientationPortrait()
                    SuperAwesomeOptions.Orientation.LANDSCAPE -> SAVideoAd.setOrientationLandscape()
                    SuperAwesomeOptions.Orientation.ANY -> SAVideoAd.setOrientationAny()
                }
            }
            it.closeButtonState?.let { state ->
                when (state) {
                    SuperAwesomeOptions.CloseButtonState.ENABLED -> SAVideoAd.enableCloseButton()
                    SuperAwesomeOptions.CloseButtonState.DISABLED -> SAVideoAd.disableCloseButton()
                    SuperAwesomeOptions.CloseButtonState.ENABLED_NO_DELAY -> SAVideoAd.enableCloseButtonNoDelay()
                }

            }
            it.closeButtonAtEnd?.let { closeButtonAtEnd -> SAVideoAd.setCloseAtEnd(closeButtonAtEnd) }
            it.smallClickEnabled?.let { smallClickEnabled -> SAVideoAd.setSmallClick(smallClickEnabled) }
            it.closeButtonWarningEnabled?.let { closeButtonWarningEnabled ->
                SAVideoAd.setCloseButtonWarning(
                    closeButtonWarningEnabled
                )
            }
        }
        SAVideoAd.setListener(createSAInterface())
        SAVideoAd.load(
            result.value,
            activity,
            targetingInformation?.userTargeting?.userID,
            targetingInformation?.keywordTargetingMap
        )
        return true
    }

    override fun showInternal(): Boolean {
        // Returns false when never loaded or already unloaded, or while the SDK has no ad ready
        // for the placement.
        placementId?.let { placementId ->
            if (!SAVideoAd.hasAdAvailable(placementId)) return false
            SAVideoAd.play(placementId, activity)
            // Reported as soon as play is requested, not on an SDK event.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    override fun unloadInternal() {
        // Only an instance that loaded successfully frees the slot, so unloading an idle one
        // cannot release another instance's.
        placementId?.let {
            rewardedVideoInUse = false
        }
        placementId?.apply {
            SAVideoAd.removeAd(this)
        }
        placementId = null
    }

    /**
     * Show failures use the failed-to-load notification, and adEnded grants the reward with a null
     * argument.
     */
    private fun createSAInterface(): SAInterface =
        SAInterface { _, saEvent ->
            when (saEvent) {
                SAEvent.adLoaded -> notifyListenerThatAdWasLoaded()
                SAEvent.adFailedToLoad -> notifyListenerThatAdFailedToLoad("Failed to Load")
                SAEvent.adClicked -> notifyListenerThatAdWasClicked()
                SAEvent.adFailedToShow -> notifyListenerThatAdFailedToLoad("Failed to Show")
                SAEvent.adEnded -> notifyListenerThatUserEarnedIncentive(null)
                SAEvent.adEmpty -> notifyListenerThatAdFailedToLoad("Ad Empty response.")
                else -> {
                    // Empty on purpose
                }
            }
        }

    companion object {
        /**
         * Shared by all instances; set by a successful load and cleared by unload.
         */
        private var rewardedVideoInUse = false
    }
}
