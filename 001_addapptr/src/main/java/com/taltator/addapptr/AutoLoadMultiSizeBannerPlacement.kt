package com.taltator.addapptr

import com.taltator.addapptr.internal.module.PlacementHistoryInfo

/**
 * This placement reloads banners by itself once startAutoReload is called. Listeners, targeting
 * and collapsible options are nullable properties that callers may clear by setting them to null.
 */
interface AutoLoadMultiSizeBannerPlacement : Placement {

    /**
     * Listener for [AutoLoadMultiSizeBannerPlacementListener] callbacks
     */
    var listener: AutoLoadMultiSizeBannerPlacementListener?

    /**
     * Listener for [AATKit.StatisticsListener] callbacks
     */
    var statisticsListener: AATKit.StatisticsListener?

    /**
     * Listener for [ImpressionListener] callbacks
     */
    var impressionListener: ImpressionListener?

    /**
     * Collapsible Banner Options
     */
    var collapsibleBannerOptions: CollapsibleBannerOptions?

    /**
     * Starts automatic reloading according to placement configuration
     */
    fun startAutoReload()

    /**
     * Stops automatic reloading
     */
    fun stopAutoReload()

    /**
     * Contextual Targeting
     */
    var targetingInfo: Map<String, List<String>>?

    /**
     * Content Targeting URL
     */
    var contentTargetingUrl: String?

    /**
     * Multiple content targeting URLs
     */
    var multiContentTargetingUrls: List<String>?

    fun enableCreativeHistory(size: Int)
    /**
     * The history is returned as a nullable array, so callers must handle null as well as an empty
     * array.
     */
    fun getCreativeHistory(): Array<PlacementHistoryInfo>?
}
