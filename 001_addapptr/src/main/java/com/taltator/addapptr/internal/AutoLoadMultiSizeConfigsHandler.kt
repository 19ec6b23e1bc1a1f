/*
 * Narrows ad configs for a multi-size banner placement to those that carry a banner size. Single
 * configs are kept or dropped whole, while combined RTA groups are rebuilt with only their sized
 * members.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

internal class AutoLoadMultiSizeConfigsHandler : AutoLoadConfigsHandler() {

    /**
     * Any non-null size is accepted and placementBannerSize is ignored, because the placement
     * takes multiple sizes.
     */
    override fun isConfigSupported(config: AdConfig, placementBannerSize: BannerSize?): Boolean =
        config.bannerSize != null

    override fun filterRequestConfigs(configs: List<AbstractAdConfig>, request: BannerRequest): List<AbstractAdConfig> {
        val allowedConfigs = mutableListOf<AbstractAdConfig>()
        // Configs that are neither CombinedRtaAdConfig nor AdConfig are skipped.
        for (config in configs) {
            if (config is CombinedRtaAdConfig) {
                // A new group with the same priority collects the sized members, so the incoming
                // group itself is not changed by this loop.
                CombinedRtaAdConfig(config.priority).also { allowedCombinedConfig ->
                    config.adConfigs.forEach { rtaConfig ->
                        if (rtaConfig.bannerSize != null) {
                            allowedCombinedConfig.addConfig(rtaConfig)
                        }
                    }
                    // A group with no sized members is dropped entirely; for example, two unsized
                    // members yield nothing.
                    if (allowedCombinedConfig.adConfigs.isNotEmpty()) {
                        allowedConfigs.add(allowedCombinedConfig)
                    }
                }

            } else if (config is AdConfig) {
                if (config.bannerSize != null) {
                    allowedConfigs.add(config)
                }
            }
        }
        return allowedConfigs
    }
}
