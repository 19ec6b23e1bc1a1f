/*
 * Wraps SuperAwesome's static interstitial API as a fullscreen ad. loadInternal claims a flag
 * shared by all instances, resolves the placement id through the helper, applies any configured
 * interstitial options and starts the load with targeting data. SDK events arrive through one
 * listener and map onto the base class notifications, with show failures and empty responses
 * reported as load failures. showInternal plays only once the SDK reports an ad for the stored
 * placement. unloadInternal releases the shared flag only if this instance took it.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.SuperAwesomeOptions
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.SuperAwesomeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper

import tv.superawesome.lib.sabumperpage.SABumperPage
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SuperAwesomeFullscreen : FullscreenAd() {

    /**
     * Set only after a successful id lookup; a non-null value marks this instance as the holder of
     * the shared in-use flag.
     */
    private var placementId: Int? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // The flag is in the companion object, so any instance loading while another still holds
        // it fails here without calling the SDK.
        if (fullscreenInUse) {
            notifyListenerThatAdFailedToLoad("SuperAwesome fullscreen ad already in use")
            return false
        }
        val extractedPlacementId = when (val placementIdResult = SuperAwesomeHelper.initAndExtractPlacementId(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(placementIdResult.message)
                return false
            }
            is ActionResult.Success -> {
                // The flag is taken only once the id resolves, so a failed lookup leaves it free
                // for the next attempt.
                fullscreenInUse = true
                placementId = placementIdResult.value
                placementIdResult.value
            }
        }

        SAInterstitialAd.setConfigurationProduction()
        // Each option is applied only when non-null; a null option makes no SDK call at all.
        AdNetworkConfigurationsHelper.getAdNetworkOptions()?.superAwesomeOptions?.interstitialAdOptions?.apply {
            bumperPageCustomAppName?.let { appName ->
                SABumperPage.overrideName(appName)
            }
            bumperPageLogo?.let { logo ->
                SABumperPage.overrideLogo(logo)
            }
            parentalGateEnabled?.let { enabled ->
                SAInterstitialAd.setParentalGate(enabled)
            }
            bumperPageEnabled?.let { enabled ->
                SAInterstitialAd.setBumperPage(enabled)
            }
            orientation?.let { orientation ->
                when (orientation) {
                    SuperAwesomeOptions.Orientation.PORTRAIT -> SAInterstitialAd.setOrientationPortrait()
                    SuperAwesomeOptions.Orientation.LANDSCAPE -> SAInterstitialAd.setOrientationLandscape()
                    SuperAwesomeOptions.Orientation.ANY -> SAInterstitialAd.setOrientationAny()
                }
            }
            closeButtonState?.let { closeButtonState ->
                when (closeButtonState) {
                    SuperAwesomeOptions.CloseButtonState.ENABLED -> SAInterstitialAd.enableCloseButton()
                    // DISABLED makes no call and leaves the close button as the SDK otherwise sets
                    // it.
                    SuperAwesomeOptions.CloseButtonState.DISABLED -> {}
                    SuperAwesomeOptions.CloseButtonState.ENABLED_NO_DELAY -> SAInterstitialAd.enableCloseButtonNoDelay()
                }
            }
        }

        // The listener is set before load so that the load result events reach this instance.
        SAInterstitialAd.setListener(createSAInterface())
        SAInterstitialAd.load(
            extractedPlacementId,
            activity,
            getTargetingInformation()?.userTargeting?.userID,
            getTargetingInformation()?.keywordTargetingMap
        )
        return true
    }

    override fun showInternal(): Boolean {
        // Before a successful load or after unload there is no placement, so nothing plays and
        // false is returned.
        placementId?.let { it ->
            if (SAInterstitialAd.hasAdAvailable(it)) {
                SAInterstitialAd.play(it, activity)
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        // An instance that never took the flag must not clear it, or it would free the flag while
        // another instance still holds it.
        if (placementId != null) {
            fullscreenInUse = false
        }
        placementId = null
    }

    /**
     * placementID is not checked, so every event received is forwarded to this instance's
     * listener; unhandled events are dropped.
     */
    private fun createSAInterface(): SAInterface = SAInterface { placementID, event ->
        when (event) {
            SAEvent.adLoaded -> {
                notifyListenerThatAdWasLoaded()
            }
            SAEvent.adFailedToLoad -> {
                notifyListenerThatAdFailedToLoad("Failed to Load")
            }
            SAEvent.adClicked -> {
                notifyListenerThatAdWasClicked()
            }
            SAEvent.adFailedToShow -> {
                notifyListenerThatAdFailedToLoad("Failed to Show")
            }
            SAEvent.adEmpty -> {
                notifyListenerThatAdFailedToLoad("Ad Empty response.")
            }
            else -> {}
        }
    }

    companion object {
        private var fullscreenInUse = false
    }
}
