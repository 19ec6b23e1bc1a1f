package com.taltator.addapptr

/**
 * Autoreload here runs only at the default interval, because there are no interval overloads.
 * Check hasAd before show, since show returns false when the ad will not be shown. adInfo stays
 * null until an ad has loaded. The reward arrives through the listener's onUserEarnedIncentive,
 * not from show.
 */
interface RewardedVideoPlacement : Placement {

    /**
     * Rewarded Video placement listener.
     */
    var listener: RewardedVideoPlacementListener?

    /**
     * Read more about Statistics Listener [AATKit.StatisticsListener].
     */
    var statisticsListener: AATKit.StatisticsListener?

    /**
     * Use impressionListener to receive [ImpressionInfo] for this Placement. You can implement this listener or decide to use existing [AATKitConfig.impressionListener] to have one consolidated location for receiving ImpressionInfo for all placements.
     */
    var impressionListener: ImpressionListener?

    /**
     * Start reloading ads automatically, with the default interval.
     * Reloading can be started only on resumed activity.
     */
    fun startAutoReload()

    /**
     * Stop reloading ads automatically.
     */
    fun stopAutoReload()

    /**
     * Reloads ad. When Ad is ready the listener is notified.
     * Does nothing when Ad is already loading or is ready to show.
     *
     * @return true if ad reloading has started
     */
    fun reload(): Boolean

    /**
     * Check if Ad is ready to show.
     *
     * @return true if can be shown
     */
    fun hasAd(): Boolean

    /**
     * Show the Ad.
     *
     * @return true if ad will be shown
     */
    fun show(): Boolean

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
     * AdInfo is returned once an Ad has been loaded.
     * It exposes some of the attributes returned by the mediated Ad source.
     */
    val adInfo: AdInfo?

    /**
     * Returns TRUE if the ad has reached the frequency limit.
     */
    fun isFrequencyCapReached(): Boolean
}
