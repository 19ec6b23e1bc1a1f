package com.taltator.addapptr

import com.taltator.addapptr.internal.module.PlacementHistoryInfo

/**
 * Unlike StickyBannerPlacement, this placement gives out no single view. Each ready ad arrives
 * through the listener as its own BannerPlacementLayout, which the app adds to its layout. Both
 * reload overloads must be implemented because neither has a default. The forced one ignores
 * pacing limits, while the plain one does nothing if an ad is loading or ready.
 * setAutoreloadInterval only stores the interval; reloading still needs startAutoReload.
 * collapsibleBannerOptions and impressionListener set here apply to this placement only.
 */
interface MultiSizeBannerPlacement : Placement {

    /**
     * Banner Placement listener.
     */
    var listener: MultiSizeBannerPlacementListener?

    /**
     * Read more about Statistics Listener [AATKit.StatisticsListener].
     */
    var statisticsListener: AATKit.StatisticsListener?

    /**
     * Use impressionListener to receive [ImpressionInfo] for this Placement. You can implement this listener or decide to use existing [AATKitConfig.impressionListener] to have one consolidated location for receiving ImpressionInfo for all placements.
     */
    var impressionListener: ImpressionListener?

    /**
     * Use provided options to configure collapsible banner behaviour for this Placement. Overrides settings defined using [AATKitConfig.collapsibleBannerOptions].
     *
     * @see AutoClose
     *
     * @see CollapsibleBannerOptionsBuilder
     */
    var collapsibleBannerOptions: CollapsibleBannerOptions?

    /**
     * Start reloading ads automatically, with the default interval.
     * Reloading can be started only on resumed activity.
     */
    fun startAutoReload()

    /**
     * Start reloading ads automatically, with 'seconds' interval.
     * Reloading can be started only on resumed activity.
     * @param seconds duration of time interval between the ads reload.
     */
    fun startAutoReload(seconds: Int)

    /**
     * Stop reloading ads automatically.
     */
    fun stopAutoReload()

    /**
     * Set new autoreload interval. Doesn't start auto reload.
     * @param seconds duration of time interval between the ads reload.
     */
    fun setAutoreloadInterval(seconds: Int)

    /**
     * Reloads ad. When ad is ready the listener is notified.
     * Does nothing when ad is already loading or is ready to show.
     * Reloading can be started only on resumed activity.
     *
     * @return true if ad reloading has started
     */
    fun reload(): Boolean

    /**
     * Refreshes and loads a new adview or current cached version is valid according to AATKit pacing rules.
     *
     * @param force if true, forces the refresh despite any pacing limits
     *
     * @return true if reloading was successful; false when the placement is already loading or if ad refresh is rejected, as per AATKit internal policy.
     */
    fun reload(force: Boolean): Boolean

    /**
     * Check if placement is ready to be added in view hierarchy.
     *
     * @return true if banner ad is ready
     */
    fun hasAd(): Boolean

    /**
     * Targeting parameters - key-value pairs.
     */
    var targetingInfo: Map<String, List<String>>?

    /**
     * Content targeting related parameters.
     */
    var contentTargetingUrl: String?

    /**
     * Content targeting related parameters.
     */
    var multiContentTargetingUrls: List<String>?

    /**
     * Saves up to [size] of creative information for each successfully loaded ad. Please keep in mind saved information is optional and might be discarded.
     *
     * @param size maximum amount of saved ads.
     */
    fun enableCreativeHistory(size: Int)

    /**
     * Returns currently saved placement creative history.
     *
     * @return PlacementHistoryInfo [] array of currently saved placement history.
     */
    fun getCreativeHistory(): Array<PlacementHistoryInfo>?
}
