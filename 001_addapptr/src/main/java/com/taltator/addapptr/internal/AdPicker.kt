/*
 * Chooses the next ad config from a list by comparing each eligible candidate against the best one
 * found so far. Configs whose network is disabled are skipped, but configs that are not AdConfig
 * are always considered. A lower priority number wins outright. Within the same priority, the
 * tie-breakers are, in order: higher balance, higher percentage, higher response rate, and an
 * older last try.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

object AdPicker {

    fun pickAd(config: ArrayList<AbstractAdConfig>, stats: PlacementStats): AbstractAdConfig? {
        // Sentinel value, so the first candidate with a priority below it always replaces the
        // empty pick.
        var priority = 999999
        var balance = 0.0f
        var ad: AbstractAdConfig? = null
        var percentage = 0
        var lastTryTimestamp = 0L
        for (candidate in config) {
            if (candidate !is AdConfig || SupportedNetworks.isNetworkEnabled(candidate.network)) {
                // Balance is the share a config is owed relative to the impressions it already
                // got. With 10 total impressions, 50 percent and 2 impressions it is 10*50/100/2 =
                // 2.5; with no impressions yet it is 10*50/100/0.8 = 6.25.
                var newBalance = if (candidate.percentage == 0) {
                    0.0f
                } else if (stats.totalImpressionsCount == 0) {
                    candidate.percentage / 50.0f
                } else {
                    val impressionsCount = stats.getImpressionsCount(candidate)
                    // networks without impressions are counted as 0.8 to avoid dividing by zero
                    val actualImpressions = if (impressionsCount == 0.0f) 0.8f else impressionsCount
                    stats.totalImpressionsCount * candidate.percentage / 100.0f / actualImpressions
                }
                var shouldReplace = false
                if (candidate.priority < priority) {
                    shouldReplace = true
                }
                if (newBalance > balance && candidate.priority <= priority) {
                    shouldReplace = true
                }
                if (candidate.priority == priority && newBalance == balance && candidate.percentage > percentage) {
                    shouldReplace = true
                }
                var responseRateNew = 100
                var responseRate = 100
                if (candidate.priority == priority && newBalance == balance && candidate.percentage == percentage) {
                    val candidateStats = stats.totalNetworksStatistics[candidate]
                    val pickedStats = ad?.let { stats.totalNetworksStatistics[it] }
                    // Integer percentage, so 2 responses out of 3 requests give 66; configs with
                    // no stats or no requests keep the default 100.
                    candidateStats?.let { if (it.numRequests > 0) responseRateNew = it.numResponses * 100 / it.numRequests }
                    pickedStats?.let { if (it.numRequests > 0) responseRate = it.numResponses * 100 / it.numRequests }
                    if (responseRateNew > responseRate) {
                        shouldReplace = true
                    }
                }
                // The last tie-breaker prefers the config tried longest ago.
                if (candidate.priority == priority && newBalance == balance && candidate.percentage == percentage && responseRateNew == responseRate && candidate.lastTryTimestamp < lastTryTimestamp) {
                    shouldReplace = true
                }
                if (shouldReplace) {
                    ad = candidate
                    balance = newBalance
                    percentage = candidate.percentage
                    priority = candidate.priority
                    lastTryTimestamp = candidate.lastTryTimestamp
                }
            }
        }
        return ad
    }
}
