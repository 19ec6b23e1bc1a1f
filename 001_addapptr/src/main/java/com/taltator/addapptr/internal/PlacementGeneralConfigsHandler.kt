/*
 * Attaches ad configs to a placement. A config is considered only when its size equals the
 * placement's ad type. Banner placements must also pass a size check before their name is
 * compared. A config is then added through addConfig if its placement name equals the placement's
 * reporting name, or, when it has no name, if the placement accepts general rules. Rejected
 * configs are only logged, and a banner placement of an unknown class is logged as an error.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdType
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.Logger

object PlacementGeneralConfigsHandler {
    /**
     * Goes through the list in order, so one placement can receive several configs, added in list
     * order. Configs whose size differs from the placement's adType are skipped without logging.
     */
    fun filterAdConfigs(placement: PlacementImplementation, config: ArrayList<AdConfig>) {
        for (adConfig in config) {
            if (placement.adType == adConfig.size) {
                when (placement.adType) {
                    AdType.BANNER -> filterWithBannerAdConfig(placement, adConfig)
                    AdType.NATIVE, AdType.REWARDED, AdType.FULLSCREEN, AdType.APPOPEN -> matchPlacementWithConfig(placement, adConfig)
                }
            }
        }
    }

    private fun filterWithBannerAdConfig(placement: PlacementImplementation, adConfig: AdConfig) {
        // Sticky banners check the config's supported sizes directly. Infeed banners leave the
        // size check to their request config handler.
        when (placement) {
            is ClassicBannerPlacementAbstract -> {
                filterStickyBannerPlacement(adConfig, placement)
            }
            is InfeedBannerPlacementImplementation -> {
                filterInfeedBannerPlacement(adConfig, placement)
            }
            else -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(this, "Invalid placement type $placement"))
                }
            }
        }
    }

    private fun filterInfeedBannerPlacement(adConfig: AdConfig, placement: InfeedBannerPlacementImplementation) {
        // Only a config this handler supports for the placement's size goes on to name matching.
        val configSupported = placement.requestConfigHandler.isConfigSupported(adConfig, placement.size)
        if (configSupported) {
            matchPlacementWithConfig(placement, adConfig)
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "No matching sizes for config: " + adConfig + " and placement: " + placement))
            }
        }
    }

    private fun filterStickyBannerPlacement(adConfig: AdConfig, placement: ClassicBannerPlacementAbstract) {
        if (adConfig.supportedPlacementSizes.contains(placement.size)) {
            matchPlacementWithConfig(placement, adConfig)
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "No matching sizes for config: " + adConfig + " and placement: " + placement))
            }
        }
    }

    private fun matchPlacementWithConfig(placement: PlacementImplementation, adConfig: AdConfig) {
        // A null or empty placementName marks a general rule. A named config is added only to the
        // placement whose reportingName equals it exactly; any other placement drops it without
        // logging.
        if (!adConfig.placementName.isNullOrEmpty()) {
            if (adConfig.placementName == placement.reportingName) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Add config: " + adConfig + " - placement: " + placement))
                }
                placement.addConfig(adConfig)
            }
        } else if (placement.isAcceptsGeneralRules) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "(acceptsGeneralRules) Add config: " + adConfig + " - placement: " + placement))
            }
            placement.addConfig(adConfig)
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Ignoring config: " + adConfig + " for placement: " + placement))
            }
        }
    }
}
