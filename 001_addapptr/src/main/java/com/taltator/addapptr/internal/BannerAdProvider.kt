/*
 * Banner ad provider that takes each ad's targeting information from the banner request set on it.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.Ad

internal class BannerAdProvider(size: BannerSize, stats: PlacementStats, placementName: String, useGlobalTargeting: Boolean) :
    AdProvider(AdType.BANNER, size, stats, placementName, useGlobalTargeting, false) {

    private var targetingInfoManager: PlacementTargetingInformationManager? = null

    fun setRequest(request: BannerRequest?) {
        // A null request clears the manager, after which ads are given null targeting information.
        targetingInfoManager = request?.let { InFeedPlacementTargetingInformationManager(it) }
    }

    override fun setTargetingInformation(ad: Ad) {
        // The useGlobalTargeting flag from the constructor is forwarded to extractTargetingInfo
        // together with the ad.
        ad.setTargetingInformation(targetingInfoManager?.extractTargetingInfo(ad, useGlobalTargeting))
    }
}
