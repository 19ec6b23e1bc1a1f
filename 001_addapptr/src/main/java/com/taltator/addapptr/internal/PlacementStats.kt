/*
 * Counts requests, responses and impressions per config, creating each config's entry on its first
 * report, and keeps a running impression total across all configs.
 */
package com.taltator.addapptr.internal

import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.config.AbstractAdConfig

/**
 * Per-placement counts that the ad pickers weigh configs by.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class PlacementStats {
    /**
     * Keyed by the config object itself, so lookups follow the config's equals and hashCode.
     */
    val totalNetworksStatistics: MutableMap<AbstractAdConfig, AdNetworkStatistics> = HashMap()

    var totalImpressionsCount: Int = 0
        private set

    /**
     * A config with no entry yet reads as 0.
     */
    fun getImpressionsCount(config: AbstractAdConfig): Float =
        (totalNetworksStatistics[config]?.numImpressions ?: 0).toFloat()

    private fun statsFor(config: AbstractAdConfig) = totalNetworksStatistics.getOrPut(config) { AdNetworkStatistics() }

    fun reportRequest(config: AbstractAdConfig) {
        statsFor(config).numRequests++
    }

    fun reportResponse(config: AbstractAdConfig) {
        statsFor(config).numResponses++
    }

    fun reportImpression(config: AbstractAdConfig) {
        statsFor(config).numImpressions++
        totalImpressionsCount++
    }
}
