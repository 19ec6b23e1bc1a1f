/*
 * Chooses the targeting information passed to an ad. Without global targeting, the placement's own
 * info is returned unchanged. With global targeting, network-specific values are combined with
 * GlobalTargetingInformation and server keywords. extractTargetingInfo calls
 * getSpecificTargetingInformation once per ad before any merging. That method is open so
 * subclasses can supply per-network info; the base class returns the same constructor value for
 * every network.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.TargetingInformation

internal open class PlacementTargetingInformationManager(private val placementTargetingInformation: TargetingInformation?) {

    /**
     * The network argument is ignored here, and the result is the constructor value, which may be
     * null.
     */
    open fun getSpecificTargetingInformation(network: AdNetwork): TargetingInformation? {
        return placementTargetingInformation
    }

    @Suppress("ComplexMethod")
    fun extractTargetingInfo(ad: Ad, useGlobalTargeting: Boolean): TargetingInformation? {
        // Get network-specific targeting information, if available
        val specificTargetingInformation = getSpecificTargetingInformation(ad.config.network)

        return if (useGlobalTargeting) {
            // Global targeting alternative
            val adNetwork = ad.config.network
            // An empty whitelist admits every network; otherwise only listed networks get
            // keywords, local or server. The content URLs and user targeting below are not gated
            // by this check.
            val isValidNetwork =
                AdController.networkWhitelistForTargeting.isEmpty() || AdController.networkWhitelistForTargeting
                    .contains(adNetwork)

            // Keywords
            var keywordTargetingMap =
                if (isValidNetwork) {
                    // If there are some valid information - use them instead of the global info
                    specificTargetingInformation?.keywordTargetingMap?.takeIf { it.isNotEmpty() }
                        ?: GlobalTargetingInformation.keywordTargetingMap?.takeIf { it.isNotEmpty() }
                } else {
                    null
                }

            // Server keywords
            if (isValidNetwork) {
                val keywordFromServer = GlobalTargetingInformation.keywordTargetingFromServer
                if (!keywordFromServer.isNullOrEmpty()) {
                    // This val copy is what the associateWith lambda reads, because the reassigned
                    // var keywordTargetingMap could not be smart cast to non-null inside it.
                    val tempKeywordTargetingMap = keywordTargetingMap
                    keywordTargetingMap =
                        if (!tempKeywordTargetingMap.isNullOrEmpty()) {
                            // Merge server keywords and locally set keywords
                            val keys = tempKeywordTargetingMap.keys.toMutableSet()
                            keys.addAll(keywordFromServer.keys)
                            // For each key, local values come first and server values follow, with
                            // duplicates kept. For example, local {a:[x]} and server {a:[y],
                            // b:[z]} give {a:[x,y], b:[z]}.
                            keys.associateWith { key ->
                                val sdkValues = tempKeywordTargetingMap[key] ?: emptyList()
                                sdkValues + (keywordFromServer[key] ?: emptyList())
                            }
                        } else {
                            keywordFromServer
                        }
                }
            }

            // Content url and multi content urls
            val contentTargetingUrl =
                specificTargetingInformation?.contentTargetingUrl ?: GlobalTargetingInformation.contentTargetingUrl
            val multiContentTargetingUrls =
                specificTargetingInformation?.multiContentTargetingUrls ?: GlobalTargetingInformation.multiContentTargetingUrls

            // User targeting
            val userTargeting =
                specificTargetingInformation?.userTargeting ?: GlobalTargetingInformation.userTargeting

            // The result is null when there are no keywords and neither content URL is set, even
            // if userTargeting exists, so user targeting alone never produces an object.
            if (keywordTargetingMap != null || contentTargetingUrl != null || multiContentTargetingUrls != null) {
                TargetingInformation(keywordTargetingMap, userTargeting, contentTargetingUrl, multiContentTargetingUrls)
            } else {
                null
            }
        } else {
            // Without global targeting, neither the whitelist nor the server keywords apply.
            specificTargetingInformation
        }
    }
}
