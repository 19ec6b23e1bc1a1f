package com.taltator.addapptr

import android.graphics.Bitmap
import android.view.View
import com.taltator.addapptr.internal.module.PlacementHistoryInfo

/**
 * This placement exposes one view through getPlacementView, which the app puts on screen. A plain
 * reload() call from Kotlin resolves to the no-argument overload, because Kotlin prefers the
 * candidate that needs no default; reload(true) is needed to bypass pacing. setAutoreloadInterval
 * only stores the interval and does not start reloading. The default image can be set either as a
 * Bitmap or as a resource id. setContentGravity takes an Int gravity for positioning the ad
 * content inside the view. enableCreativeHistory keeps at most size entries. Those entries may be
 * discarded, and getCreativeHistory can return null.
 */
interface StickyBannerPlacement : Placement {

    /**
     * Sticky Banner Placement listener.
     */
    var listener: StickyBannerPlacementListener?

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
    fun reload(force: Boolean = false): Boolean

    /**
     * Check if placement is ready to be added in view hierarchy.
     *
     * @return true if banner ad is ready
     */
    fun hasAd(): Boolean

    /**
     * Returns an Android View object, which should be shown on Screen.
     */
    fun getPlacementView(): View?

    /**
     * Default ad image value.
     */
    fun setDefaultImage(image: Bitmap?)

    /**
     * Default ad image resource id.
     */
    fun setDefaultImage(resId: Int)

    /**
     * Sets the gravity which defines position of the Ad content.
     */
    fun setContentGravity(gravity: Int)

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
