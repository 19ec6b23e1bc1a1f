/*
 * Ad config that copies every constructor field from an existing AdConfig and also keeps a link to
 * the CombinedRtaAdConfig it is bundled with.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.AdConfig

internal class RtaSubAdConfig(
    /**
     * Original ad config, used to create copies of this config
     */
    private val originalConfig: AdConfig,
    /**
     * Combined network with rta we are bundled with
     */
    val parent: CombinedRtaAdConfig
) :
    AdConfig(
        originalConfig.size,
        originalConfig.network,
        originalConfig.adId,
        originalConfig.priority,
        originalConfig.percentage,
        originalConfig.placementName,
        originalConfig.bannerSize,
        originalConfig.mediationType,
        originalConfig.rtaPriceFactor,
        originalConfig.isDirectDeal,
        originalConfig.extraInfo,
        originalConfig.isCollective,
        originalConfig.isInitial
    ) {
    /**
     * The copy shares the same original config and parent and carries over lastTryTimestamp, so
     * the last try time stored on the config survives copying.
     */
    override fun copy(): RtaSubAdConfig {
        val copy = RtaSubAdConfig(originalConfig, parent)
        copy.lastTryTimestamp = lastTryTimestamp
        return copy
    }
}
