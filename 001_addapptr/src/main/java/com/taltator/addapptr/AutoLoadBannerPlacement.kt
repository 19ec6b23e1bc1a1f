package com.taltator.addapptr

import android.graphics.Bitmap
import android.view.View
import com.taltator.addapptr.internal.module.PlacementHistoryInfo

/**
 * A banner placement whose view is filled through auto-reload, with optional listener, statistics
 * and impression callbacks.
 */
interface AutoLoadBannerPlacement : Placement {
    var listener: AutoLoadBannerPlacementListener?

    var statisticsListener: AATKit.StatisticsListener?

    var impressionListener: ImpressionListener?

    var collapsibleBannerOptions: CollapsibleBannerOptions?

    /**
     * Starts auto reloading of the placement.
     */
    fun startAutoReload()

    /**
     * Stops auto reloading of the placement.
     */
    fun stopAutoReload()

    /**
     * Returns true if placement has available ad.
     *
     * @return true if placement has available ad.
     */
    fun hasAd(): Boolean

    /**
     * Returns Placement's view, which is (or will be) filled with ads.
     *
     * @return placement view.
     */
    fun getPlacementView(): View?

    fun setDefaultImage(image: Bitmap?)

    /**
     * An overload that takes a resource id in place of the Bitmap form of setDefaultImage.
     */
    fun setDefaultImage(resId: Int)

    fun setContentGravity(gravity: Int)

    /**
     * Each targeting key maps to a list of values, so one key can carry several values.
     */
    var targetingInfo: Map<String, List<String>>?

    var contentTargetingUrl: String?

    var multiContentTargetingUrls: List<String>?

    /**
     * Instructs placement to record the creative of successfully loaded ads,
     * including details of those ads such as eCPM, AdNetwork and more.
     *
     * Invoking this method clears current history buffer and changes its maximum size to the given one.
     *
     * @param size number of latest ads to record
     */
    fun enableCreativeHistory(size: Int)

    /**
     * Returns creative history if it was previously enabled with [.enableCreativeHistory] for this placement.
     * The maximum size of the recorded history is equal to the given value at the time of calling [.enableCreativeHistory].
     * If history is not enabled, null is returned.
     *
     * Returned array has latest recorded creative (if there is any) at the end.
     * If there were more recorded creatives than maximum history buffer size defined by [.enableCreativeHistory],
     * eldest ones are discarded.
     *
     * @return creative history
     */
    fun getCreativeHistory(): Array<PlacementHistoryInfo>?
}
