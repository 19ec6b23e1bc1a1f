package com.taltator.addapptr

import com.taltator.addapptr.internal.module.PlacementHistoryInfo

/**
 * This interface has no auto-reload methods, so each ad is loaded by an explicit requestAd call. A
 * request in flight can be cancelled by passing the same BannerRequest.
 */
interface InfeedBannerPlacement : Placement {
    /**
     * This listener type extends AdDisplayListener and adds no members.
     */
    var listener: InfeedBannerPlacementListener?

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
     * Loads a new banner advertisement.
     *
     * @param request      the [BannerRequest] to load
     * @param listener     a [BannerRequestCompletionListener] to hook to the request
     */
    fun requestAd(request: BannerRequest, listener: BannerRequestCompletionListener?)

    /**
     * Cancels an ongoing banner request with an associated request configuration.
     */
    fun cancel(request: BannerRequest)

    /**
     * Counts one Ad Space for this placement.
     * This method should be called when this placement is
     * visible to the user only if you passed YES as [BannerConfiguration.isManualAdSpaceCounting]
     */
    fun countAdSpace()

    /**
     * getCreativeHistory returns a nullable array, so callers must handle null.
     */
    fun enableCreativeHistory(size: Int)
    fun getCreativeHistory(): Array<PlacementHistoryInfo>?
}
