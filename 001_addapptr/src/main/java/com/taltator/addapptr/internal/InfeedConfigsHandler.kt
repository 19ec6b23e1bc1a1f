package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

internal class InfeedConfigsHandler : InfeedBannerConfigsHandler {
    /**
     * Only checks that the config has a size. placementBannerSize is ignored, so any sized config
     * passes.
     */
    override fun isConfigSupported(config: AdConfig, placementBannerSize: BannerSize?): Boolean {
        // Banner is not supported if size is not provided
        return config.bannerSize != null
    }

    override fun filterRequestConfigs(configs: List<AbstractAdConfig>, request: BannerRequest): List<AbstractAdConfig> {
        val allowedConfigs = mutableListOf<AbstractAdConfig>()
        // A null size list means no size filter: every sized config is kept, and the function
        // returns early.
        val bannerSizesToLoad = request.bannerSizes ?: run {
            // Return every config that has banner size.
            // For combined config return a copy including every ad config with banner size.
            configs.forEach { config ->
                if (config is CombinedRtaAdConfig) {
                    // A new combined config with the same priority is built, so the input config
                    // is left unchanged.
                    val allowedCombinedConfig = CombinedRtaAdConfig(config.priority)
                    config.adConfigs.forEach { rtaConfig ->
                        if (rtaConfig.bannerSize != null) { allowedCombinedConfig.addConfig(rtaConfig) }
                    }
                    // Combined configs left with no matching children are dropped rather than
                    // returned empty.
                    if (allowedCombinedConfig.adConfigs.isNotEmpty()) {
                        allowedConfigs.add(allowedCombinedConfig)
                    }
                } else if (config is AdConfig && config.bannerSize != null) {
                    allowedConfigs.add(config)
                }
            }
            return allowedConfigs
        }

        // Return config only if its banner size is part of [bannerSizesToLoad].
        // For combined config return a copy including only banner sizes from [bannerSizesToLoad].

        configs.forEach { config ->
            if (config is CombinedRtaAdConfig) {
                val allowedCombinedConfig = CombinedRtaAdConfig(config.priority)
                // A 320x53 child also matches when 320x50 is requested. For example, a request for
                // [320x50] keeps both 320x50 and 320x53 configs.
                config.adConfigs.forEach { rtaConfig ->
                    if (rtaConfig.bannerSize in bannerSizesToLoad ||
                        (rtaConfig.bannerSize == BannerSize.Banner320x53 && bannerSizesToLoad.contains(BannerSize.Banner320x50))
                    ) {
                        allowedCombinedConfig.addConfig(rtaConfig)
                    }
                }
                if (allowedCombinedConfig.adConfigs.isNotEmpty()) {
                    allowedConfigs.add(allowedCombinedConfig)
                }
            } else if (config is AdConfig) {
                if (config.bannerSize in bannerSizesToLoad || (config.bannerSize == BannerSize.Banner320x53 && bannerSizesToLoad.contains(BannerSize.Banner320x50))
                ) {
                    allowedConfigs.add(config)
                }
            }
        }
        // Configs that are neither AdConfig nor CombinedRtaAdConfig are dropped in both branches.
        return allowedConfigs
    }
}
