package com.taltator.addapptr

/**
 * reload and show report their outcome as a Boolean. show only has something to display once an ad
 * has loaded, which hasAd reports. adInfo stays null until an ad has been loaded or shown.
 */
interface FullscreenPlacement : Placement {

    /**
     * Listener for [FullscreenPlacementListener] callbacks
     */
    var listener: FullscreenPlacementListener?

    /**
     * Listener for [AATKit.StatisticsListener] callbacks
     */
    var statisticsListener: AATKit.StatisticsListener?

    /**
     * Listener for [ImpressionListener] callbacks
     */
    var impressionListener: ImpressionListener?

    /**
     * Starts automatic reloading according to placement configuration
     */
    fun startAutoReload()

    /**
     * Stops automatic reloading
     */
    fun stopAutoReload()

    /**
     * Loads a new fullscreen advertisement
     */
    fun reload(): Boolean

    /**
     * Checks if placement has an advertisement ready to show
     * @return true if there is an advertisement ready to show
     */
    fun hasAd(): Boolean

    /**
     * Shows a previously loaded ad, if there is any available
     */
    fun show(): Boolean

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

    /**
     * Returns last loaded ad information or null if there was no loaded or shown ad
     */
    val adInfo: AdInfo?

    fun isFrequencyCapReached(): Boolean
}
