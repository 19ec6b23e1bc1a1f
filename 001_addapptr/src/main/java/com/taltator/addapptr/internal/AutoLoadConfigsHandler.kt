/*
 * Decides which ad configs a banner placement may use: a config without a banner size is always
 * accepted, one with a size must match the placement, and 320x53 is also accepted for 320x50
 * placements.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

open class AutoLoadConfigsHandler : InfeedBannerConfigsHandler {
    override fun isConfigSupported(config: AdConfig, placementBannerSize: BannerSize?): Boolean {
        return if (config.bannerSize != null) {
            // 320x53 is special case. If placementBannerSize is 320x50, we also want to support 320x53 request
            config.bannerSize == placementBannerSize ||
                    config.bannerSize == BannerSize.Banner320x53 && placementBannerSize == BannerSize.Banner320x50
        } else {
            true
        }
    }

    /**
     * Returns the list unchanged, so the request never narrows the configs here.
     */
    override fun filterRequestConfigs(configs: List<AbstractAdConfig>, request: BannerRequest): List<AbstractAdConfig> {
        return configs
    }
}
