/*
 * Base for banner ads: it refuses to load without a size, reports the ad as shown once its banner
 * view is attached to a window, and then reports a viewable impression. Control passes in a fixed
 * order. load stores the size and hands off to loadInternal. startImpressionTracking waits for the
 * attach. The attach reports the ad as shown, which creates a ViewableImpressionTracker. That
 * tracker's callback, or a click while it exists, ends tracking, notifies the listener and records
 * history. pause and resume forward to the tracker, and unload tears down both trackers before the
 * base unload.
 */
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.ScreenShotHelper
import com.taltator.addapptr.internal.module.ViewableImpressionTracker

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class BannerAd : Ad(), View.OnAttachStateChangeListener, ViewableImpressionTracker.Delegate {

    /**
     * Overwritten on every load, so a load with a null size leaves it null.
     */
    internal var bannerSize: BannerSize? = null
    private var impressionTrackingView: View? = null
    private var viewableImpressionTracker: ViewableImpressionTracker? = null

    abstract fun getBannerView(): View?
    internal open fun getCustomSize(): CustomSize? = null

    /**
     * Final, so subclasses cannot skip the null-size check. Their loadInternal always receives a
     * non-null size, and super.load runs even when the size is null.
     */
    final override fun load(activity: Activity, adId: String, size: BannerSize?, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {
        super.load(activity, adId, size, collapsibleBannerPosition, waterfallId)
        bannerSize = size
        return if (size != null) {
            loadInternal(activity, adId, size, collapsibleBannerPosition, waterfallId)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Cannot load banner ad, size argument is null"))
            }
            notifyListenerThatAdFailedToLoad("Banner size is null")
            false
        }
    }

    protected abstract fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean

    /**
     * Shares the object's lock with unload. If getBannerView returns null, this only logs, and no
     * shown event is ever reported for this ad.
     */
    @Synchronized
    internal fun startImpressionTracking() {
        getBannerView()?.let {
            impressionTrackingView = it
            it.addOnAttachStateChangeListener(this)
            // A view already on screen gets no attach callback, so it counts as shown now.
            if (it.isAttachedToWindow) onViewAttachedToWindow(it)
        } ?: run {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Cannot start impression tracking, banner view is null"))
            }
        }
    }

    private fun startViewableImpressionTracking() {
        getBannerView()?.let {
            viewableImpressionTracker = ViewableImpressionTracker(this, it)
        } ?: run {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Cannot start viewable tracking, banner view is null"))
            }
        }
    }

    @CallSuper
    override fun pause() {
        super.pause()
        viewableImpressionTracker?.pause()
    }

    @CallSuper
    override fun resume(activity: Activity) {
        super.resume(activity)
        viewableImpressionTracker?.resume()
    }

    final override fun notifyListenerThatAdIsShown() {
        super.notifyListenerThatAdIsShown()
        startViewableImpressionTracking()
    }

    /**
     * A click while the viewable tracker exists counts as a viewable impression. Because that
     * clears the tracker, later clicks do not report it again.
     */
    final override fun notifyListenerThatAdWasClicked() {
        super.notifyListenerThatAdWasClicked()
        if (viewableImpressionTracker != null) {
            onViewableImpressionDetected()
        }
    }

    @Synchronized
    final override fun unload() {
        stopImpressionTracking()
        stopViewableImpressionTracking()
        super.unload()
    }

    /**
     * The listener is removed first, so if the view is detached and attached again, the ad is not
     * reported as shown a second time.
     */
    final override fun onViewAttachedToWindow(view: View) {
        stopImpressionTracking()
        notifyListenerThatAdIsShown()
    }

    final override fun onViewDetachedFromWindow(view: View) {}

    final override fun onViewableImpressionDetected() {
        stopViewableImpressionTracking() //to fire this only once
        notifyListenerViewableImpression()
        // The entry holds a screenshot of the banner view, or null if there is no view.
        addCreativeHistory(PlacementHistoryInfo(
                config.network.name,
                config.adId,
                System.currentTimeMillis(),
                getBannerView()?.let { ScreenShotHelper.screenShot(it) },
                additionalInfo
        ))
    }

    final override fun hasExpired(): Boolean {
        // simple banner is valid forever
        return false
    }

    private fun stopImpressionTracking() {
        impressionTrackingView?.removeOnAttachStateChangeListener(this)
        impressionTrackingView = null
    }

    /**
     * Nulling the reference makes pause, resume and click handling skip the tracker afterwards.
     */
    private fun stopViewableImpressionTracking() {
        viewableImpressionTracker?.destroy()
        viewableImpressionTracker = null
    }

    /**
     * Width and height of a banner whose size is decided by the subclass; areDimensionsInPixels
     * tells whether the two numbers are pixels.
     */
    class CustomSize(val width: Int, val height: Int, private val inPixels: Boolean) {
        fun areDimensionsInPixels(): Boolean {
            return inPixels
        }
    }
}
