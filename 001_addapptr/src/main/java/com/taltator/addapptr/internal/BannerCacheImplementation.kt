/*
 * Keeps a queue of preloaded banner layouts for one placement, hands them out through consume and
 * refills the queue in the background. All loads go through the single infeed banner placement
 * created in init. Each request's completion listener either adds the layout to loadedBanners or,
 * if the request was not cancelled, posts a delayed retry on the handler. loadedBanners reports
 * crossings of zero back to onListSizeChanged. Frequency capping, a minimum delay between consumes
 * and the activity's resumed state gate both consuming and loading. runningRequests,
 * bannerReloadRunnables, noFills and loadedBanners are shared between consume, fillCache and the
 * listener callbacks, and those paths lock on the cache instance.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerCache
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.Config
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ObservableQueue
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.Timer
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

/**
 * With shouldUseFC false, frequencyCapHandler is null, and every cap check below then passes
 * through its null-safe comparison. The default infeedPlacementData asks for multiple banner
 * sizes.
 */
class BannerCacheImplementation internal constructor(
    cacheConfiguration: BannerCacheConfiguration,
    infeedPlacementData: InfeedPlacementData = InfeedPlacementData(
        InfeedConfigsHandler(),
        BannerSize.MultipleSizes,
        false
    ),
    shouldUseFC: Boolean = true,
) : BannerCache, InternalPlacement, ObservableQueue.Listener {
    /**
     * Passing this as the listener routes every size change of the queue to onListSizeChanged,
     * which drives cacheStatusDelegate.
     */
    internal val loadedBanners: ObservableQueue<BannerPlacementLayout> = ObservableQueue(this)
    /**
     * Receives only the transitions between empty and non-empty, posted on handler.
     */
    override var cacheStatusDelegate: BannerCache.CacheStatusDelegate? = null

    /**
     * A new instance built from the caller's configuration in init; delegate, requestConfiguration
     * and sizeHandler are read and cleared on this instance, not on the caller's.
     */
    private val configuration: BannerCacheConfiguration
    /**
     * Null when placement creation failed; checkDestroyedOrFailedToInitialize then treats the
     * cache as unusable.
     */
    internal val bannerPlacement: InfeedBannerPlacementImplementation?
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    /**
     * Requests sent to the placement and not yet completed or cancelled; fillCache counts them as
     * occupied capacity.
     */
    private val runningRequests = mutableListOf<BannerRequest>()
    /**
     * Retries posted after a failed load and not yet run; they also count as occupied capacity, so
     * a failing slot is not requested twice.
     */
    private val bannerReloadRunnables = mutableListOf<Runnable>()
    /**
     * Time of the last consume that returned a banner. Starting at 0 makes the first difference in
     * consume huge, so the minimum delay never blocks the first consume.
     */
    private var consumptionTimestamp: Long = 0
    private var destroyed = false
    /**
     * True until the first banner loads; updateRequestConfiguration with refresh sets it again, so
     * firstBannerLoaded fires once per fill cycle.
     */
    private var shouldNotifyDelegate = true
    /**
     * Consecutive failed loads; reset on any success and in onResume, and compared with the cache
     * size in requestAd.
     */
    private var noFills = 0
    /**
     * Converts the configured seconds to milliseconds, e.g. 30 becomes 30000 for postDelayed.
     */
    private val retryInterval: Int = cacheConfiguration.retryInterval * 1000

    private val frequencyCapHandler: FrequencyCappingHandler? =
        if (shouldUseFC) FrequencyCappingHandler(cacheConfiguration.placementName) else null

    /**
     * Armed by prepareFrequencyCapTimer and destroyed in onPause.
     */
    private var fillCacheFCTimer: Timer? = null

    /**
     * Stored here and forwarded, so the placement uses the same options for the layouts it loads.
     */
    override var collapsibleBannerOptions: CollapsibleBannerOptions? = null
        set(value) {
            field = value
            bannerPlacement?.collapsibleBannerOptions = value
        }
    override val name: String = cacheConfiguration.placementName

    /**
     * Reads straight from the placement and returns null when the placement is missing; the setter
     * is ignored after destroy or failed creation.
     */
    override var impressionListener: ImpressionListener?
        get() = bannerPlacement?.impressionListener
        set(listener) {
            if (checkDestroyedOrFailedToInitialize("setImpressionListener")) return
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Setting impression listener $listener for cache $this")
                )
            }
            bannerPlacement?.impressionListener = listener
        }

    /**
     * Same pattern as impressionListener: reads and writes go to the placement.
     */
    override var statisticsListener: AATKit.StatisticsListener?
        get() = bannerPlacement?.statisticsListener
        set(listener) {
            if (checkDestroyedOrFailedToInitialize("setStatisicsListener")) return
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Setting statistics listener $listener for cache $this.")
                )
            }
            bannerPlacement?.statisticsListener = listener
        }

    /**
     * Turns on manual ad space counting for the placement; the cache itself calls countAdSpace
     * from consume.
     */
    init {
        configuration = BannerCacheConfiguration(cacheConfiguration)
        val bannerConfiguration = BannerConfiguration()
        bannerConfiguration.isManualAdSpaceCounting = true
        val placementAndActivity = AATKit.createBannerPlacementForCache(
            cacheConfiguration.placementName, bannerConfiguration, this, infeedPlacementData
        )
        // Both a null pair and a null placement inside the pair leave bannerPlacement null. Only a
        // non-null pair can supply an activity.
        if (placementAndActivity == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        this,
                        "Failed to create banner placement with name:" + cacheConfiguration.placementName + " for banner cache:" + this + ", cache will not work."
                    )
                )
            }
            bannerPlacement = null
        } else {
            bannerPlacement = placementAndActivity.first
            if (bannerPlacement == null) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(
                            this,
                            "Failed to create banner placement with name:" + cacheConfiguration.placementName + " for banner cache:" + this + ", cache will not work."
                        )
                    )
                }
            } else {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            this,
                            "Created banner cache:" + this + " with placement name:" + cacheConfiguration.placementName
                        )
                    )
                }
            }
            // If a current activity is supplied, resuming here starts the first fill right away.
            val activity = placementAndActivity.second
            if (activity != null) {
                onResume(activity)
            }
        }
    }

    /**
     * Stores the new request settings. With shouldRefresh it also discards loaded banners, cancels
     * in-flight requests and pending retries, refills, and re-arms the first-banner notification.
     */
    override fun updateRequestConfiguration(
        requestConfiguration: BannerRequest?,
        shouldRefresh: Boolean,
    ) {
        if (checkDestroyedOrFailedToInitialize("updateRequestConfiguration")) return
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(
                    this,
                    "Updating request configuration with configuration:" + requestConfiguration + ", shouldRefresh:" + shouldRefresh + " for cache:" + this
                )
            )
        }
        // Without a refresh, only later requests see this, because requestAd reads
        // requestConfiguration each time it builds a request.
        configuration.requestConfiguration = requestConfiguration
        if (shouldRefresh) {
            shouldNotifyDelegate = true
            clearCache()
            cancelRunningRequests()
            fillCache()
        }
    }

    /**
     * Doesn't count an ad space and never forces; the overload below counts one.
     */
    @Synchronized
    override fun consume(): BannerPlacementLayout? {
        return consume(false)
    }

    @Synchronized
    override fun consume(force: Boolean): BannerPlacementLayout? {
        return consume(true, force)
    }

    /**
     * Not synchronized itself; the public overloads hold the lock around it.
     */
    internal fun consume(shouldCountAdSpace: Boolean, force: Boolean): BannerPlacementLayout? {
        if (checkDestroyedOrFailedToInitialize("consume")) return null
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Called consume method with param force=$force"))
        }
        // Checked before the delay, so even force cannot bypass a reached impression cap.
        if (frequencyCapHandler?.isImpressionFrequencyCapReached == true) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Frequency cap reached, consume method returning null")
                )
            }
            return null
        }
        val currentTime = System.currentTimeMillis()
        // Example: minDelayMillis 5000, last banner handed out at 10000, now 12000; 2000 < 5000
        // gives null unless force is set. An empty-queue result does not move the timestamp.
        return if (currentTime - consumptionTimestamp < configuration.minDelayMillis && !force) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Minimum delay between \"consume\" calls not reached, returning null")
                )
            }
            null
        } else {
            // An ad space is counted for every consume that gets past the gates, even when the
            // queue turns out empty, unless the ad space cap is reached.
            if (shouldCountAdSpace && frequencyCapHandler?.isAdspaceFrequencyCapReached() != true) {
                bannerPlacement?.countAdSpace()
                frequencyCapHandler?.onNewAdspaceDuringSession()
                frequencyCapHandler?.onNewAdspace()
            }
            // poll yields null on an empty queue; that null is still scored and still triggers a
            // refill below.
            val banner = loadedBanners.poll()
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Consuming banner from cache:" + this + ", returning:" + banner)
                )
            }
            // What consume finds teaches a cache without a fixed size how large it should be.
            configuration.sizeHandler.updateScore(
                if (banner != null) BannerCacheScoreHandler.BannerCacheConsumptionResult.Success(loadedBanners.size)
                else BannerCacheScoreHandler.BannerCacheConsumptionResult.Failure()
            )
            if (banner != null) {
                // Clearing the listener means a handed-out banner's later expiry no longer reaches
                // handleAdExpired, so the cache will not destroy it.
                banner.expirationListener = null
                consumptionTimestamp = currentTime
                frequencyCapHandler?.handleAdShown()
            }
            // Refills the slot just emptied; fillCache itself returns early when capped, paused or
            // full.
            fillCache()
            banner
        }
    }

    /**
     * Unregisters from PlacementBuilder, stops all loading and destroys queued banners before
     * marking the cache destroyed. A second call then hits the destroyed check and only logs.
     */
    override fun destroy() {
        if (checkDestroyedOrFailedToInitialize("destroy")) return
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Destroying cache:$this"))
        }
        PlacementBuilder.destroyBannerCache(this)
        cancelRunningRequests()
        clearCache()
        configuration.delegate = null
        configuration.requestConfiguration = null
        configuration.sizeHandler.destroy()
        destroyed = true
    }

    /**
     * Resetting noFills lifts the failure throttle in requestAd, so the fill after a resume can
     * issue a full batch.
     */
    override fun onResume(activity: Activity) {
        bannerPlacement?.onResume(activity)
        frequencyCapHandler?.onResume()
        noFills = 0
        fillCache()
    }

    /**
     * Stops in-flight requests, retries and the frequency-cap timer, but keeps already loaded
     * banners for the next resume.
     */
    override fun onPause() {
        bannerPlacement?.onPause()
        frequencyCapHandler?.onPause()
        cancelRunningRequests()
        fillCacheFCTimer?.destroy()
        fillCacheFCTimer = null
    }

    /**
     * True while any load or retry is outstanding, regardless of how many banners are queued.
     */
    internal fun isRunning(): Boolean {
        return runningRequests.isNotEmpty() || bannerReloadRunnables.isNotEmpty()
    }

    /**
     * Returns true when the cache must not act. A missing placement is checked first, so that
     * error wins over the destroyed warning.
     */
    private fun checkDestroyedOrFailedToInitialize(methodName: String): Boolean {
        return when {
            bannerPlacement == null -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(
                            this,
                            "Cannot execute method $methodName, BannerCache was not created properly."
                        )
                    )
                }
                true
            }
            destroyed -> {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(this, "Cannot execute method $methodName, BannerCache is already destroyed!")
                    )
                }
                // destroyed is true on this branch, so this returns true.
                destroyed
            }
            else -> false
        }
    }

    /**
     * Requests enough ads to fill the capacity not already held by queued banners, in-flight
     * requests or pending retries. Example: size 3, one loaded, one running, no retries; 3-1-1-0
     * gives one request, or two while the extra-at-start flag is set.
     */
    @Synchronized
    private fun fillCache() {
        // When frequency capping forbids loading, a timer is set up to try again instead of
        // requesting now.
        if (frequencyCapHandler?.canLoadAdsForCache() == false) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Frequency cap reached, ads will not be loaded"))
            }
            prepareFrequencyCapTimer()
            return
        }
        if (bannerPlacement?.isActivityResumed() == false) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Cannot fill cache, activity is paused"))
            }
            return
        }

        var adsToLoad =
            configuration.size - loadedBanners.size - runningRequests.size - bannerReloadRunnables.size
        if (adsToLoad > 0) {
            // The extra ad is only added when something is missing anyway; the flag is cleared
            // right after, so it applies to one batch only.
            if (configuration.shouldCacheAdditionalAdAtStart()) {
                adsToLoad++
            }
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Banner cache " + this + " will request:" + adsToLoad + " banners.")
                )
            }
            configuration.setShouldCacheAdditionalAdAtStart(false)
            for (i in 0 until adsToLoad) {
                requestAd()
            }
        }
    }

    /**
     * Schedules fillCache one minute before the cap ends. Example: the cap ends after 300000 ms,
     * so the retry runs after 240000 ms and the log shows 240s. No timer is set when
     * frequencyCapEndsAfter gives null.
     */
    private fun prepareFrequencyCapTimer() {
        frequencyCapHandler?.frequencyCapEndsAfter()?.let {
            var timeTillNextReload = it
            // retry one minute before the frequency cap ends
            timeTillNextReload -= 60000
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Will try filling the cache after ${timeTillNextReload / 1000}s")
                )
            }
            fillCacheFCTimer = Timer(timeTillNextReload, { fillCache() }, false, false)
            fillCacheFCTimer?.start()
        }
    }

    /**
     * Each layout is destroyed before the queue is emptied, so discarded banners do not linger.
     */
    @Synchronized
    private fun clearCache() {
        for (banner in loadedBanners) {
            banner.destroy()
        }
        loadedBanners.clear()
    }

    /**
     * The list is copied and emptied before cancelling, so a completion listener that runs during
     * cancel cannot alter the list being iterated. The listener ignores failures whose request
     * reports isCancelled, so those do not schedule retries.
     */
    @Synchronized
    private fun cancelRunningRequests() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Canceling running requests"))
        }
        val requestsToBeCanceled: List<BannerRequest> = ArrayList(runningRequests)
        runningRequests.clear()
        for (request in requestsToBeCanceled) {
            bannerPlacement?.cancel(request)
        }
        for (runnable in bannerReloadRunnables) {
            handler.removeCallbacks(runnable)
        }
        bannerReloadRunnables.clear()
    }

    /**
     * Called from a queued layout's expiration listener. The layout is removed and destroyed, and
     * a replacement is requested only while the activity is resumed; otherwise the fill in
     * onResume covers it.
     */
    @Synchronized
    private fun handleAdExpired(layout: BannerPlacementLayout) {
        if (destroyed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Ad expiration ignored, banner cache has been destroyed")
                )
            }
            return
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Ad has expired ad will be removed from cache"))
        }
        loadedBanners.remove(layout)
        layout.destroy()
        if (bannerPlacement?.isActivityResumed() == true) {
            requestAd()
        }
    }

    /**
     * Skips the request when the activity is paused or the cache is destroyed.
     */
    @Synchronized
    private fun requestAd() {
        if (bannerPlacement?.isActivityResumed() == false) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Cannot request ad, activity is paused"))
            }
            return
        }
        if (destroyed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Cannot request ad, cache is destroyed"))
            }
            return
        }
        // Once consecutive failures reach the cache size and something is already pending, no new
        // request is sent, leaving a single retry chain. Example: size 2, noFills 2, one retry
        // posted gives a skip; that retry removes itself before calling requestAd, so it sees zero
        // pending and goes ahead.
        if (noFills >= configuration.size && runningRequests.size + bannerReloadRunnables.size >= 1) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Ad will not be requested due to number of failed requests:" +
                                noFills +
                                " and reload request already being posted (Running requests: " +
                                runningRequests.size +
                                ", reload runnables posted: " +
                                bannerReloadRunnables.size +
                                ")."
                    )
                )
            }
            return
        }
        // Each request copies the current request settings; with no requestConfiguration, all of
        // them and the delegate are null.
        val newRequest = BannerRequest(configuration.requestConfiguration?.delegate).apply {
            bannerSizes = configuration.requestConfiguration?.bannerSizes
            targetingInformation = configuration.requestConfiguration?.targetingInformation
            contentTargetingUrl = configuration.requestConfiguration?.contentTargetingUrl
            multiContentTargetingUrls =
                configuration.requestConfiguration?.multiContentTargetingUrls
        }
        // Registered before the placement call, so a completion that arrives during requestAd can
        // still remove it.
        runningRequests.add(newRequest)
        bannerPlacement?.requestAd(newRequest, createRequestCompletionListener(newRequest))
    }

    /**
     * Completion callbacks lock the cache, because they touch the same lists and counters as
     * consume and fillCache.
     */
    private fun createRequestCompletionListener(request: BannerRequest): BannerRequestCompletionListener {
        return object : BannerRequestCompletionListener {
            override fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?) {
                synchronized(this@BannerCacheImplementation) {
                    runningRequests.remove(request)
                    if (layout != null) {
                        // Any success ends the failure streak that throttles requestAd.
                        noFills = 0
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.log(
                                Log.VERBOSE,
                                Logger.formatMessage(
                                    this@BannerCacheImplementation,
                                    "Banner:$layout added to cache:${this@BannerCacheImplementation}"
                                )
                            )
                        }
                        // Lets the cache drop and replace the layout if it expires while still
                        // queued.
                        layout.expirationListener = object : Ad.ExpirationListener {
                            override fun onAdExpired() {
                                handleAdExpired(layout)
                            }
                        }
                        loadedBanners.add(layout)
                        // Only the first load after creation or a refresh posts firstBannerLoaded.
                        // Later loads only reach bannerAdLoaded, and only when the delegate is a
                        // BannerCacheInternalDelegate, so that first load does not also call
                        // bannerAdLoaded.
                        if (shouldNotifyDelegate && configuration.delegate != null) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.log(
                                    Log.VERBOSE,
                                    Logger.formatMessage(
                                        this@BannerCacheImplementation,
                                        "Banner cache:${this@BannerCacheImplementation} notifying delegate:" + configuration.delegate
                                    )
                                )
                            }
                            configuration.delegate?.let {
                                handler.post {
                                    it.firstBannerLoaded()
                                }
                            }
                        } else {
                            (configuration.delegate as? BannerCacheInternalDelegate)?.bannerAdLoaded()
                        }
                        shouldNotifyDelegate = false
                        // Keeps loading until the capacity check in fillCache finds the cache
                        // full.
                        fillCache()
                    } else if (!request.isCancelled) {
                        (configuration.delegate as? BannerCacheInternalDelegate)?.bannerAdFailedToLoad()
                        // Only failures of requests that were not cancelled count toward the
                        // throttle and schedule a retry.
                        noFills++
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.log(
                                Log.VERBOSE,
                                Logger.formatMessage(
                                    this@BannerCacheImplementation,
                                    "Failed to load banner for queue, error:" + error?.message
                                )
                            )
                        }
                        // The retry removes itself from bannerReloadRunnables under the lock
                        // before requesting, so its own slot is free again when requestAd counts
                        // pending work.
                        val runnable: Runnable = object : Runnable {
                            override fun run() {
                                synchronized(this@BannerCacheImplementation) {
                                    bannerReloadRunnables.remove(this)
                                    requestAd()
                                }
                            }
                        }
                        bannerReloadRunnables.add(runnable)
                        // Posted on handler, so the retry runs on that looper after retryInterval
                        // milliseconds.
                        handler.postDelayed(runnable, retryInterval.toLong())
                    }
                }
            }
        }
    }

    override fun configsFinishedDownloading() {
        bannerPlacement?.configsFinishedDownloading()
    }

    /**
     * Picks the downloaded config that matches this cache's name and applies it to both frequency
     * capping and the placement.
     */
    override fun onConfigDownloaded(configs: List<PlacementConfig>?) {
        val selectedConfig = PlacementConfigPicker.selectPlacementConfig(configs, name)
        applyPlacementConfig(selectedConfig)
    }

    override fun distributeAdConfigsWithSize(config: Config) {
        bannerPlacement?.distributeAdConfigsWithSize(config)
    }

    fun applyPlacementConfig(placementConfig: PlacementConfig?) {
        frequencyCapHandler?.applyPlacementConfig(placementConfig)
        bannerPlacement?.applyPlacementConfig(placementConfig)
    }

    /**
     * Reports false when the placement could not be created.
     */
    override fun isActivityResumed(): Boolean {
        return bannerPlacement?.isActivityResumed() ?: false
    }

    /**
     * Only crossings of zero notify the delegate, and the calls are posted on handler. Example: 0
     * to 1 gives cacheIsNoLongerEmpty, 1 to 0 gives cacheIsEmpty, 2 to 1 gives nothing.
     */
    override fun onListSizeChanged(oldSize: Int, newSize: Int) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this, "Cache size changed, old size: $oldSize, new size: $newSize")
            )
        }
        cacheStatusDelegate?.let {
            if (oldSize == 0 && newSize > 0) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Cache is no longer empty"))
                }
                handler.post { it.cacheIsNoLongerEmpty() }
            } else if (oldSize > 0 && newSize == 0) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Cache became empty"))
                }
                handler.post { it.cacheIsEmpty() }
            }
        }
    }

    override fun enableCreativeHistory(size: Int) {
        bannerPlacement?.enableCreativeHistory(size)
    }

    override fun getCreativeHistory(): Array<PlacementHistoryInfo>? {
        return bannerPlacement?.getCreativeHistory()
    }

    /**
     * The log messages above embed this string, so it shows the cache's configuration.
     */
    override fun toString(): String {
        return "BannerCache{" +
                "configuration=" + configuration +
                '}'
    }

    /**
     * Collects state from the frequency-cap handler and the placement, falling back to 0, an empty
     * string, false or null when the placement is missing.
     */
    override fun getDebugInfo(): PlacementDebugInfo {
        val frequencyCappingDebugInfo = frequencyCapHandler?.debugInfo
        val initialDelay = bannerPlacement?.initialDelay ?: 0
        val remainingTimeBeforeStartLoading = bannerPlacement?.remainingTimeBeforeStartLoading ?: 0
        val loadedAdNames = bannerPlacement?.loadedAdNames ?: ""
        val isQualityAdActive = bannerPlacement?.isAdQualityActive ?: false
        val isPlacementLoading = bannerPlacement?.provider?.isLoading ?: false
        val lastShownAdNetwork = bannerPlacement?.lastShownAd
        val creativeHistory = bannerPlacement?.placementHistory?.toTypedArray()
        return PlacementDebugInfo(
            name,
            "BannerCache",
            frequencyCappingDebugInfo,
            0,
            initialDelay.toLong(),
            remainingTimeBeforeStartLoading.toLong(),
            loadedAdNames,
            isPlacementLoading,
            isQualityAdActive,
            creativeHistory,
            lastShownAdNetwork
        )
    }
}
