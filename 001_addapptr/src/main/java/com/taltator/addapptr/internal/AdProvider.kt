/*
 * Keeps the current activity weakly and runs at most one AdLoader at a time over a list of
 * configs. onResume must come before load, because load refuses to start without a live activity.
 * A new cycle is also refused while the current loader is unfinished. onLoaderFinished and cancel
 * clear the loader, so isLoading becomes false again.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.AbstractAdConfig
import java.lang.ref.WeakReference

/**
 * A placement's worker: loads one ad at a time through the waterfall of its configs and tells its
 * listener how the load goes.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class AdProvider(
    val adType: AdType,
    val size: BannerSize?,
    val stats: PlacementStats,
    val placementName: String,
    val useGlobalTargeting: Boolean,
    val isAppOpen: Boolean
) {
    internal var delegate: AdLoader.Delegate? = null
        private set
    private var activity: WeakReference<Activity>? = null
    private var loader: AdLoader? = null

    /**
     * False when there is no loader, and true only while the current loader reports that it is not
     * finished.
     */
    val isLoading: Boolean
        get() = loader?.isFinished == false

    fun setListener(listener: AdLoader.Delegate?) {
        delegate = listener
    }

    /**
     * Starts a mediation cycle over the configs. Returns false when one is already running, no
     * activity is known or there is no config.
     */
    fun load(configs: List<AbstractAdConfig>, collapsiblePosition: CollapsibleBannerOptions.CollapsiblePosition?): Boolean {
        val currentActivity = activity?.get() ?: return false
        if (isLoading || configs.isEmpty()) return false
        val newLoader = AdLoader(this, currentActivity, configs, collapsiblePosition)
        loader = newLoader
        newLoader.start()
        return true
    }

    fun cancel() {
        loader?.cancel()
        loader = null
    }

    fun onResume(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun onPause() {}

    internal fun onLoaderFinished(finished: AdLoader) {
        // Identity check: a finished loader that has since been replaced leaves the newer one in
        // place.
        if (loader === finished) loader = null
    }

    /**
     * Hands the ad the targeting that applies to it before it loads.
     */
    abstract fun setTargetingInformation(ad: Ad)
}
