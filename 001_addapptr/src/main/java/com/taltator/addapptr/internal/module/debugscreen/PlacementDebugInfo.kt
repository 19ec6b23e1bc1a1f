/*
 * Carries a snapshot of one ad placement's state for the debug screen: name and type, reload
 * timing, loading and quality flags, network names, and optionally capping limits, history and
 * attached ads.
 */
package com.taltator.addapptr.internal.module.debugscreen

import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.PlacementHistoryInfo

import java.io.Serializable

class PlacementDebugInfo(
    val placementName: String,
    val placementType: String,
    val activeFrequencyCapping: FrequencyCappingDebugInfo? = null,
    val bannerAutoReloadInterval: Long,
    val initialDelay: Long,
    val remainingTime: Long,
    val loadedAdsNetworkName: String,
    val isLoadingNewAd: Boolean,
    val isAdQualityActive: Boolean,
    val placementHistory: Array<PlacementHistoryInfo>? = null,
    val lastShownAdNetworkName: String? = null,
    val adsAttachedToLayout: List<Ad>? = null,
) : Serializable {
    /**
     * Limits of the placement's active frequency capping, which the dialog turns into text through
     * DebugScreenHelper.describeFrequencyCapping.
     */
    class FrequencyCappingDebugInfo(
        val maxImpressionsPerSession: Int,
        val maxImpressionsPerHour: Int,
        val maxImpressionsPerDay: Int,
        val maxImpressionsPerWeek: Int,
        val maxImpressionsPerMonth: Int,
        val minTimeBetweenImpressions: Int,
    ) : Serializable
}
