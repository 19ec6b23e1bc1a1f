package com.taltator.addapptr

/**
 * Adds auto-reload, manual reload and show() on top of Placement, and callers should check hasAd()
 * before show().
 */
interface AppOpenAdPlacement : Placement {
    var listener: AppOpenPlacementListener?

    var statisticsListener: AATKit.StatisticsListener?

    var impressionListener: ImpressionListener?

    /**
     * Starts auto reloading of the placement.
     */
    fun startAutoReload()

    /**
     * Stops auto reloading of the placement.
     */
    fun stopAutoReload()

    /**
     * Triggers an ad-refresh, even if reloadInterval has not passed yet.
     *
     * @return true if new ad fetching has been started successfully, false otherwise.
     */
    fun reload(): Boolean

    /**
     * Returns true if placement has available ad. Use it to check readiness of the object before calling [.show] method.
     *
     * @return true if placement has available ad.
     */
    fun hasAd(): Boolean

    /**
     * Show the ad. Make sure to check [.hasAd] before calling this method.
     *
     * @return true if the ad was successfully triggered to show.
     */
    fun show(): Boolean

    /**
     * Each targeting key maps to a list of values, so one key can carry several values.
     */
    var targetingInfo: Map<String, List<String>>?

    var contentTargetingUrl: String?

    var multiContentTargetingUrls: List<String>?

    fun isFrequencyCapReached(): Boolean
}
