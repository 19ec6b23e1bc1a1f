/*
 * Replaces placeholders in ad configs: each map key written as {key} inside adId or extraInfo is
 * swapped for its value, case-sensitively. prepareConfigs copies the list, then sends each inner
 * config of a CombinedRtaAdConfig, and each plain AdConfig, to performReplacement; other types
 * pass through unchanged.
 */
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.internal.CombinedRtaAdConfig
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

object KeyReplacer {

    fun prepareConfigs(configs: List<AbstractAdConfig>, networkKeyReplacements: Map<String, String>?): List<AbstractAdConfig> {
        // A null or empty map returns the caller's own list rather than copies.
        if (networkKeyReplacements.isNullOrEmpty()) {
            Logger.v { "No replacements to be performed, using original configs" }
            return configs
        }
        val replacedConfigs = configs.map { it.copy() }
        for (config in replacedConfigs) {
            if (config is CombinedRtaAdConfig) {
                for (rtaConfig in config.adConfigs) {
                    performReplacement(rtaConfig, networkKeyReplacements)
                }
            } else if (config is AdConfig) {
                performReplacement(config, networkKeyReplacements)
            }
        }

        Logger.v { "Replaced configs: $replacedConfigs" }

        return replacedConfigs
    }

    private fun performReplacement(config: AdConfig, replacements: Map<String, String>) {
        for (replacement in replacements) {
            // Keys apply in map order, so {appId} mapped to 123 turns "ca-{appId}" into "ca-123",
            // and a value holding another placeholder may be replaced by a later entry.
            config.adId = config.adId.replace("{${replacement.key}}", replacement.value, false)
            config.extraInfo = config.extraInfo?.replace("{${replacement.key}}", replacement.value, false)
        }
    }
}
