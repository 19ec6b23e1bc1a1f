package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.module.Logger

/**
 * Fullscreen ad network adapters should derive from this class.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class FullscreenAd : Ad() {

    private var viewableImpressionReportingRunnable: Runnable? = null
    private var wasUtilized = false
    protected var isMuteVideoAds = false

    final override fun load(activity: Activity, adId: String, size: BannerSize?, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {
        // The base load runs first. Size and collapsible position are not passed on, because
        // fullscreen ads ignore them.
        super.load(activity, adId, size, collapsibleBannerPosition, waterfallId)
        return loadInternal(activity, adId, waterfallId, null)
    }

    /**
     * Derived classes should override this method in order to handle objects necessary
     * for particular ad network implementation.
     *
     * @param activity the activity that asked for this ad
     * @param adId ad network id, example: "Rubicon"
     * @param waterfallId waterfall identifier
     * @return true if load request was successful, false otherwise
     */
    protected open fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean = false

    /**
     * Adapters that take a GPID override this form; the others the one without it.
     */
    protected open fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean =
        loadInternal(activity, adId, waterfallId)

    /**
     * Requests the ad to be shown. An ad can be shown only once.
     *
     * @return true when successful, false otherwise
     */
    internal open fun show(): Boolean {
        return if (wasUtilized) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Ad ${this} has already been used!"))
            }
            false
        } else {
            // The ad is marked as used before showInternal runs, so even a failed show blocks any
            // later attempt.
            wasUtilized = true
            showInternal()
        }
    }

    internal fun muteVideoAds(shouldMute: Boolean) {
        isMuteVideoAds = shouldMute
    }

    internal open fun wasUtilized(): Boolean = wasUtilized

    protected abstract fun showInternal(): Boolean

    override fun notifyListenerThatAdIsShown() {
        super.notifyListenerThatAdIsShown()
        // To track viewable impressions we use a simple time-based measurement - ad is
        // displayed at least for 1 sec in order to consider it a viewable one.
        val runnable = Runnable { onViewableImpression() }
        // The reference is kept so that unload or a click can cancel this pending report.
        handler.postDelayed(runnable, REQUIRED_VISIBLE_TIME.toLong())
        viewableImpressionReportingRunnable = runnable
    }

    override fun notifyListenerThatAdWasClicked() {
        super.notifyListenerThatAdWasClicked()
        // A click also counts as a viewable impression.
        if (viewableImpressionReportingRunnable != null) {
            // This runs only while a report is pending, so a click before the ad is shown, or
            // after the delayed report, adds no second impression.
            onViewableImpression()
        }
    }

    override fun unload() {
        // Cancel tracking first, so no viewable impression is reported after unload.
        stopViewableImpressionTracking()
        super.unload()
    }

    private fun stopViewableImpressionTracking() {
        viewableImpressionReportingRunnable?.let { runnable ->
            handler.removeCallbacks(runnable)
        }
        viewableImpressionReportingRunnable = null
    }

    private fun onViewableImpression() {
        notifyListenerViewableImpression()
        // Clearing the runnable here means the impression is reported at most once for each shown
        // event.
        stopViewableImpressionTracking()
    }

    companion object {
        /**
         * Milliseconds the ad must stay shown before it counts as viewable.
         */
        private const val REQUIRED_VISIBLE_TIME = 1000
    }

}
