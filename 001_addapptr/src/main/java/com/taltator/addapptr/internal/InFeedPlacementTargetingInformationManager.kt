/*
 * Chooses the targeting data that an in-feed banner request sends to a given ad network. Keyword
 * targeting comes from the request when its delegate approves the network, or, without a delegate,
 * when the global whitelist is empty or lists the network. Content URLs come from the request and
 * user targeting from the global settings.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal class InFeedPlacementTargetingInformationManager(
    private val request: BannerRequest?
) : PlacementTargetingInformationManager(null) {

    /**
     * Returns null when there is no request, or when neither keywords nor any content URL apply.
     */
    override fun getSpecificTargetingInformation(network: AdNetwork): TargetingInformation? {
        val request = this.request
        if (request == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Request is null, cannot get targeting information")
                )
            }
            return null
        }

        val requestDelegate = request.delegate
        var keywordTargetingMap: Map<String, List<String>>? = null
        if (requestDelegate != null) {
            if (requestDelegate.shouldUseTargeting(request, network)) {
                keywordTargetingMap = request.targetingInformation
            }
        } else {
            // Without a delegate, an empty whitelist admits every network and a non-empty one
            // admits only the networks it contains.
            if (AdController.networkWhitelistForTargeting.isNotEmpty()
                && AdController.networkWhitelistForTargeting.contains(network)
            ) {
                keywordTargetingMap = request.targetingInformation
            } else if (AdController.networkWhitelistForTargeting.isEmpty()) {
                keywordTargetingMap = request.targetingInformation
            }
        }

        val userTargeting = GlobalTargetingInformation.userTargeting
        // User targeting alone does not produce a result; it is attached only when keywords or a
        // content URL are present.
        return if (keywordTargetingMap != null || request.contentTargetingUrl != null || request.multiContentTargetingUrls != null) {
            TargetingInformation(
                keywordTargetingMap,
                userTargeting,
                request.contentTargetingUrl,
                request.multiContentTargetingUrls
            )
        } else null
    }
}
