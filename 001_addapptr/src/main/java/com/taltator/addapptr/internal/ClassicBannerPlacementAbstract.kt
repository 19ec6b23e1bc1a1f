/*
 * Runs banner mediation through one targeting provider and passes each loaded banner to the
 * subclass's onBannerLoaded. The provider's lambda reads the placement's targeting fields each
 * time it is called. reload refuses overlapping cycles. When there are no configs yet, reload
 * records this so that configsFinishedDownloading retries. Auto-reload keeps one Timer calling
 * reload at the clamped interval; onResume starts it, onPause stops it, and stopAutoReload or
 * destroy destroys it. Every loaded banner is also kept in a weak list, so resume can end clicks
 * whose network never reported their end.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.NoAdListener
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SynchronizedWeakList
import com.taltator.addapptr.internal.module.TargetingInformation
import com.taltator.addapptr.internal.module.Timer

/**
 * Base of the sticky and multi-size banner placements: loads one banner at a time through the
 * waterfall, optionally every auto-reload interval, and hands each loaded banner to the subclass.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class ClassicBannerPlacementAbstract(name: String, override val size: BannerSize, protected val context: Context) :
    PlacementImplementation(name, size) {

    override val adType: AdType
        get() = AdType.BANNER

    var adDisplayListener: AdDisplayListener? = null
    override val displayListener: AdDisplayListener?
        get() = adDisplayListener
    var noAdListener: NoAdListener? = null
    var collapsibleBannerOptions: CollapsibleBannerOptions? = null
    var targetingInfo: Map<String, List<String>>? = null
    var contentTargetingUrl: String? = null
    var multiContentTargetingUrls: List<String>? = null

    /**
     * Stored in milliseconds; setAutoreloadInterval keeps it between MIN and MAX.
     */
    private var autoReloadInterval = BannerAutoReloadInterval.DEFAULT
    private var autoReloadTimer: Timer? = null
    /**
     * Set when reload finds no configs; configsFinishedDownloading clears it and retries.
     */
    private var reloadWhenConfigsArrive = false
    protected var loadedAd: BannerAd? = null
        private set
    private val loadedBanners = SynchronizedWeakList<BannerAd>()

    private val provider = createTargetingProvider(size, false) {
        TargetingInformation(targetingInfo, null, contentTargetingUrl, multiContentTargetingUrls)
    }

    /**
     * The subclass shows the banner or hands it to the app.
     */
    protected abstract fun onBannerLoaded(ad: BannerAd)

    fun reload(): Boolean = reload(false)

    /**
     * Starts a mediation cycle; without force, not while one runs or an unshown banner waits.
     */
    fun reload(force: Boolean): Boolean {
        // With force, a running cycle is cancelled and replaced. Without force, a loaded banner
        // that isShowingAd reports as not yet on screen blocks the reload.
        if (provider.isLoading) {
            if (!force) return false
            provider.cancel()
        } else if (!force && hasAd() && !isShowingAd()) {
            return false
        }
        if (configs.isEmpty()) {
            reloadWhenConfigsArrive = true
            return false
        }
        // AdProvider.load returns false without a known activity, so the current one is handed
        // over before load.
        activity?.let { provider.onResume(it) }
        provider.setListener(statisticsDelegate(loadDelegate))
        statisticsListener?.countedMediationCycle(this)
        reportAdSpace()
        return provider.load(configs, collapsiblePosition(collapsibleBannerOptions))
    }

    fun hasAd(): Boolean = loadedAd != null

    val isLoadingAd: Boolean
        get() = provider.isLoading

    val autoReloadSeconds: Long
        get() = if (autoReloadTimer != null) autoReloadInterval / 1000 else 0L

    /**
     * Whether the loaded banner is already on screen, so a reload replaces it.
     */
    protected open fun isShowingAd(): Boolean = true

    fun startAutoReload() = startAutoReload((autoReloadInterval / 1000).toInt())

    fun startAutoReload(seconds: Int) {
        setAutoreloadInterval(seconds)
        // The old timer is destroyed first so that only one timer calls reload. The new timer
        // starts now only if the activity is resumed; otherwise onResume starts it. reload also
        // runs at once instead of waiting a full interval.
        autoReloadTimer?.destroy()
        autoReloadTimer = Timer(autoReloadInterval, { reload() }, true, false).also { if (isActivityResumed()) it.start() }
        reload()
    }

    fun stopAutoReload() {
        autoReloadTimer?.destroy()
        autoReloadTimer = null
    }

    /**
     * Intervals outside 10 s to 10 min are brought to the nearest bound.
     */
    fun setAutoreloadInterval(seconds: Int) {
        // For example, 5 s gives 5000 ms, which is below the 10 s bound, so MIN is stored and a
        // warning is logged.
        val requested = seconds * 1000L
        val interval = requested.coerceIn(BannerAutoReloadInterval.MIN, BannerAutoReloadInterval.MAX)
        if (interval != requested && Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, Logger.formatMessage(this, "Auto-reload interval $seconds s is out of bounds, using ${interval / 1000} s"))
        }
        autoReloadInterval = interval
        // A running timer is rebuilt so that the new interval applies; when auto-reload is off, no
        // timer is created.
        autoReloadTimer?.let {
            it.destroy()
            autoReloadTimer = Timer(autoReloadInterval, { reload() }, true, false).also { timer -> if (isActivityResumed()) timer.start() }
        }
    }

    override fun configsFinishedDownloading() {
        // Auto-reload also triggers a reload here, because its first reload may have found no
        // configs.
        if (reloadWhenConfigsArrive || autoReloadTimer != null) {
            reloadWhenConfigsArrive = false
            reload()
        }
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        provider.onResume(activity)
        loadedAd?.resume(activity)
        // Back in the app: a banner whose network never told the end of its click is over.
        synchronized(loadedBanners) { loadedBanners.forEach { it?.fallbackNotifyListenerThatAdWasDismissed() } }
        autoReloadTimer?.start()
    }

    override fun onPause() {
        super.onPause()
        autoReloadTimer?.stop()
        loadedAd?.pause()
    }

    override fun destroy() {
        super.destroy()
        stopAutoReload()
        provider.cancel()
        loadedAd?.unload()
        loadedAd = null
    }

    protected fun releaseLoadedAd() {
        loadedAd = null
    }

    private val loadDelegate = object : AdLoader.Delegate {
        override fun onAdWillStartLoading(ad: Ad) {}
        override fun onAdRequested(config: AbstractAdConfig) {}
        override fun onAdNotRequested(config: AbstractAdConfig) {}
        override fun onAdResponse(config: AbstractAdConfig) {}

        override fun onAdLoaded(ad: Ad) {
            // An ad that is not a BannerAd is unloaded and dropped, leaving loadedAd unchanged.
            val bannerAd = ad as? BannerAd ?: return ad.unload()
            handleAdLoad(bannerAd)
            // The state is updated before onBannerLoaded, so the subclass already sees hasAd as
            // true.
            loadedAd = bannerAd
            loadedBanners.add(bannerAd)
            onBannerLoaded(bannerAd)
        }

        override fun onFailedToLoadAd(reason: String) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log(Log.INFO, Logger.formatMessage(this, "No banner for placement $name: $reason"))
            }
            // The outer placement is passed, because plain this inside this object is the
            // delegate, as in the log call above.
            noAdListener?.onNoAd(this@ClassicBannerPlacementAbstract)
        }
    }
}
