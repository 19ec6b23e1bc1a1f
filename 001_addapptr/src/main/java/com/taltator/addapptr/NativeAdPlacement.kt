package com.taltator.addapptr

import com.taltator.addapptr.ad.NativeAdData

/**
 * Native ads are handed out one at a time. getNativeAd returns a given ad only once, so the caller
 * must keep the returned NativeAdData. Call countAdSpace before reload so the ad space is counted.
 * There is no auto-reload here, so the app decides when to reload.
 * getNumberOfCurrentlyLoadingNativeAds tells how many loads are still pending, and
 * isFrequencyCapReached tells whether further ads are capped.
 */
interface NativeAdPlacement : Placement {

    /**
     * Native Ad placement listener.
     */
    var listener: NativePlacementListener?

    /**
     * Read more about Statistics Listener [AATKit.StatisticsListener].
     */
    var statisticsListener: AATKit.StatisticsListener?

    /**
     * Use impressionListener to receive [ImpressionInfo] for this Placement. You can implement this listener or decide to use existing [AATKitConfig.impressionListener] to have one consolidated location for receiving ImpressionInfo for all placements.
     */
    var impressionListener: ImpressionListener?

    /**
     * Reloads ad. When ad is ready the listener is notified.
     * Does nothing when ad is already loading or is ready to show.
     * Reloading can be started only on resumed activity.
     *
     * @return true if ad reloading has started
     */
    fun reload(): Boolean

    /**
     * @return The number of currently loading Native ads.
     */
    fun getNumberOfCurrentlyLoadingNativeAds(): Int

    /**
     * Check if Ad is ready to show.
     *
     * @return true if can be shown
     */
    fun hasAd(): Boolean

    /**
     * Use this method to count current ad spaces before reloading
     */
    fun countAdSpace()

    /**
     * Use this method to retrieve NativeAd for creating NativeAdLayout to be used for showing the ad.
     * Subsequent calls for the same ad will return null.
     *
     * @return [NativeAdData] instance or null if there is no ad.
     */
    fun getNativeAd(): NativeAdData?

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
     * Returns TRUE if the ad has reached the frequency limit.
     */
    fun isFrequencyCapReached(): Boolean
}
