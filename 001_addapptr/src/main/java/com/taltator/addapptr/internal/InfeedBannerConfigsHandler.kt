package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

/**
 * Implementations may return new combined configs in place of the passed-in ones, so callers
 * should not rely on instance identity.
 */
internal interface InfeedBannerConfigsHandler {
    /** Checks if the banner ad config is valid in regard to its size. */
    fun isConfigSupported(config: AdConfig, placementBannerSize: BannerSize?): Boolean

    /** Filters and/or modifies [configs] to match the [BannerRequest] parameters. */
    fun filterRequestConfigs(configs: List<AbstractAdConfig>, request: BannerRequest): List<AbstractAdConfig>
}
