package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdType
import com.taltator.addapptr.AppOpenAdPlacement
import com.taltator.addapptr.AppOpenPlacementListener
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

internal class AppOpenAdPlacementImplementation internal constructor(name: String) : FullscreenPlacementAbstract(name, AdType.FULLSCREEN), AppOpenAdPlacement {
    override val isAppOpenPlacement: Boolean
        get() = true

    /**
     * Returns null if the stored display listener is not an AppOpenPlacementListener.
     */
    override var listener: AppOpenPlacementListener?
        /**
         * Returns the listener to be notified about success and fail of loading user interface of ads.
         *
         * @return Current listener
         *
         * @see AppOpenPlacementListener
         */
        get() = adDisplayListener as? AppOpenPlacementListener
        /**
         * Sets the listener to be notified about success and fail of loading user interface of ads.
         * This listener is optional and can be used to add custom actions on success/fail of loading user interface of ads.
         *
         * @param listener to be notified about success and fail of loading user interface of ads.
         * @see AppOpenPlacementListener
         */
        set(listener) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Setting listener $listener for AppOpen placement $realName(reporting name: $reportingName)."))
            }
            // The same object goes into all three slots, so setting null clears display, have-ad
            // and no-ad notifications together.
            adDisplayListener = listener
            haveAdListener = listener
            noAdListener = listener
        }

    override fun getDebugInfo(): PlacementDebugInfo {
        return PlacementDebugInfo(
            placementName = name,
            placementType = "AppOpenAdPlacement",
            activeFrequencyCapping = frequencyCapHandler.debugInfo, // display cap info
            bannerAutoReloadInterval = 0, // not using autoreload
            initialDelay = initialDelay,
            remainingTime = remainingTimeBeforeStartLoading,
            loadedAdsNetworkName = loadedAdNames,
            isLoadingNewAd = provider?.isLoading ?: false,
            isAdQualityActive = isAdQualityActive,
            lastShownAdNetworkName = lastShownAd
        )
    }

    companion object {
        const val APP_OPEN_PREFIX = "AppOpen:"
    }
}
