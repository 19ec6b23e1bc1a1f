/*
 * Shows a new banner from a one-slot banner cache on a fixed interval while the host activity is
 * resumed. A three-value loading state drives the work, and every change goes through
 * setLoadingState. IDLE drops the timer and pauses the cache. AUTORELOADING builds the cache on
 * first use, shows a ready banner or marks one as awaited, arms the timer and resumes the cache.
 * Each timer tick shows the next cached banner and re-arms the timer only while still
 * AUTORELOADING. Cache callbacks are passed on to the app's listeners with this wrapper as the
 * placement, and subclasses decide how a banner is presented.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitImpression
import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestDelegate
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.InfeedBannerPlacementListener
import com.taltator.addapptr.NoAdListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.internal.config.Config
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.Timer

/**
 * Paused auto load banner will try to load ad on resume and will not wait for the timer event
 */
abstract class AutoLoadBanner(val placementName: String, val size: BannerSize) : Placement,
    BannerCacheInternalDelegate, BannerRequestDelegate, InfeedBannerPlacementListener,
    ImpressionListener, AATKit.StatisticsListener, InternalPlacement {

    /**
     * Holds the floor that validateRefreshInterval applies to every interval it is given.
     */
    companion object {
        private const val AUTORELOADING_INTERVAL_MIN = BannerAutoReloadInterval.MIN
    }

    /**
     * Read only when a cache is built, as the retryInterval of its configuration.
     */
    private val bannerCacheRetryInterval = 4
    /**
     * In milliseconds, since the log messages divide it by 1000 to print seconds. A config
     * refreshTime above zero replaces it after clamping, and startAutoReload clamps it again.
     */
    var autoReloadIntervals = BannerAutoReloadInterval.DEFAULT
        private set

    /**
     * Set when a consume found the cache empty. bannerAdLoaded consumes only while this is true,
     * so a late load is shown at once instead of waiting for the next tick.
     */
    private var isAwaitingAd = false
    /**
     * Becomes true on the first successful load or the first reported failure. After that,
     * bannerAdFailedToLoad reports nothing more.
     */
    private var didNotifyWithFirstLoad = false
    /**
     * Forwards the value to an existing cache, and prepareBannerCache copies it into a new one, so
     * it reaches the cache whether it is set before or after creation.
     */
    var collapsibleBannerOptions: CollapsibleBannerOptions? = null
        set(value) {
            field = value
            bannerCache?.collapsibleBannerOptions = value
        }
    /**
     * Created lazily by the first switch to AUTORELOADING and set back to null by destroy.
     */
    var bannerCache: BannerCacheImplementation? = null

    /**
     * Exists only while autoreloading. Idle and paused states destroy it and set it to null.
     */
    private var autoReloadTimer: Timer? = null

    /**
     * Changed only through setLoadingState so that each transition runs its side effects.
     */
    private var loadingState = LoadingState.IDLE
    private var isActivityResumed = false

    /**
     * Chosen in onConfigDownloaded and applied to the cache then, and again when a cache is
     * created later.
     */
    var selectedConfig: PlacementConfig? = null
    /**
     * Kept so that a cache created after the configs arrived still receives them.
     */
    var config: Config? = null

    /**
     * Falls back to placementName before a cache exists and after destroy.
     */
    override val name: String
        get() = bannerCache?.bannerPlacement?.name ?: placementName

    internal var displayListener: AdDisplayListener? = null
    internal var noAdListener: NoAdListener? = null
    var impressionListener: ImpressionListener? = null
    override var statisticsListener: AATKit.StatisticsListener? = null

    /**
     * These four fields are read only when a cache is built, in prepareBannerRequest and
     * prepareBannerCache. Changing them later does not affect an existing cache.
     */
    var targetingInfo: Map<String, List<String>>? = null
    var contentTargetingUrl: String? = null
    var multiContentTargetingUrls: List<String>? = null
    var creativeHistorySize: Int? = null

    private enum class LoadingState {
        IDLE,
        AUTORELOADING,
        AUTORELOADING_PAUSED
    }

    /**
     * Always runs the transition, even when the value is unchanged. Setting IDLE twice therefore
     * pauses the cache twice.
     */
    private fun setLoadingState(value: LoadingState) {
        loadingState = value
        updateLoadingState()
    }

    /**
     * Called right after presentAd, with the cache's inner placement rather than this wrapper.
     */
    internal abstract fun notifyListenerWithSuccessfulLoad(
        placement: Placement,
        adView: BannerPlacementLayout
    )
    internal abstract fun presentAd(bannerView: BannerPlacementLayout)

    override fun isActivityResumed(): Boolean = isActivityResumed

    open fun setActivityResumed(isActivityResumed: Boolean) {
        this.isActivityResumed = isActivityResumed
    }

    /**
     * Reached in two ways: when a timer tick or a switch finds the cache empty, and on the first
     * failed load.
     */
    private fun notifyListenerWithFailedLoad() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Failed to load ad for placement $placementName"))
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling no ad listener method: onNoAd($this)"))
        }
        noAdListener?.onNoAd(this)
    }

    override fun configsFinishedDownloading() {
        bannerCache?.configsFinishedDownloading()
    }

    /**
     * A refreshTime of zero or less keeps the current interval. A running timer is not restarted,
     * so a new interval takes effect when the timer is next re-armed.
     */
    override fun onConfigDownloaded(configs: List<PlacementConfig>?) {
        selectedConfig = PlacementConfigPicker.selectPlacementConfig(
            configs,
            placementName
        )
        selectedConfig?.let {
            if (it.refreshTime > 0) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(this, "Placement config refresh time for $placementName: " + it.refreshTime)
                    )
                }
                autoReloadIntervals = validateRefreshInterval(it.refreshTime)
            }
        }
        bannerCache?.applyPlacementConfig(selectedConfig)
    }

    /**
     * Stored as well as forwarded, so a cache built later still gets it.
     */
    override fun distributeAdConfigsWithSize(config: Config) {
        this.config = config
        bannerCache?.distributeAdConfigsWithSize(config)
    }

    // Internal

    private fun prepareAutoReloadConsumeTimer(interval: Long) {
        // Destroys the previous timer first so that only one timer ever ticks.
        autoReloadTimer?.destroy()
        // Each tick counts an ad space, shows the next banner, then calls validateAutoReloadState.
        // That either re-arms a fresh timer with the current autoReloadIntervals or sets the state
        // to IDLE.
        autoReloadTimer = Timer(interval, {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Placement $placementName auto-reload time passed. Consume banner if available.")
                )
            }
            bannerCache?.bannerPlacement?.countAdSpace()
            consumeFromCache()
            validateAutoReloadState()
        }, false, false)
        autoReloadTimer?.start()
    }

    /**
     * Keeps an existing cache, so pause and resume cycles do not rebuild it. Otherwise it builds a
     * new cache and wires it to this object.
     */
    private fun prepareBannerCache() {
        // these messages are logged regardless of the current log level
        if (bannerCache != null) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Will reuse the current banner cache for placement $placementName"))
            return
        }
        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Creating new banner cache for placement $placementName"))
        // Picks the configs handler from the requested size: MultipleSizes gets the multi-size
        // handler, and every other size gets the single-size one.
        val placementConfigHandler = if (size == BannerSize.MultipleSizes) {
            AutoLoadMultiSizeConfigsHandler()
        } else {
            AutoLoadConfigsHandler()
        }
        bannerCache = PlacementBuilder.createBannerCacheForAutoLoad(
            prepareBannerCacheConfiguration(),
            InfeedPlacementData(placementConfigHandler, size, true),
            false
        )
        bannerCache?.collapsibleBannerOptions = collapsibleBannerOptions
        // Registers this object as the cache's listeners, so their events are re-emitted through
        // this wrapper.
        bannerCache?.statisticsListener = this
        bannerCache?.impressionListener = this
        bannerCache?.bannerPlacement?.listener = this
        // Replays what arrived before the cache existed, in order: the placement config, then the
        // ad configs if any, then the unconditional configsFinishedDownloading.
        bannerCache?.applyPlacementConfig(selectedConfig)
        config?.let {
            bannerCache?.distributeAdConfigsWithSize(it)
        }
        bannerCache?.configsFinishedDownloading()
        creativeHistorySize?.let {
            bannerCache?.enableCreativeHistory(it)
        }
    }

    private fun prepareBannerCacheConfiguration(): BannerCacheConfiguration {
        // Turns off caching an extra ad at start and sets this object as the delegate.
        return BannerCacheConfiguration(placementName, 1).apply {
            setShouldCacheAdditionalAdAtStart(false)
            delegate = this@AutoLoadBanner
            requestConfiguration = prepareBannerRequest()
            retryInterval = bannerCacheRetryInterval
        }
    }

    /**
     * Copies the current targeting values, and the single size as a one-element set, into a new
     * request.
     */
    private fun prepareBannerRequest(): BannerRequest =
        BannerRequest(this).apply {
            this.targetingInformation = this@AutoLoadBanner.targetingInfo
            this.contentTargetingUrl = this@AutoLoadBanner.contentTargetingUrl
            this.multiContentTargetingUrls = this@AutoLoadBanner.multiContentTargetingUrls
            this.bannerSizes = setOf(size)
        }

    /**
     * Needs the cache's inner placement, logging an error and returning without changes if it is
     * missing. An empty cache reports no ad and sets isAwaitingAd. A banner clears the flag, is
     * presented, and then the success listener is called.
     */
    private fun consumeFromCache() {
        val placement = bannerCache?.bannerPlacement as? Placement
        placement ?: run {
            Logger.log(Log.ERROR, Logger.formatMessage(this, "Banner cache for placement $placementName has no placement"))
            return
        }
        val bannerView = bannerCache?.consume(false, true)
        if (bannerView == null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Trying to consume a banner for placement $placementName ad but the cache is empty")
                )
            }
            notifyListenerWithFailedLoad()
            isAwaitingAd = true
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Consumed banner ad for placement $placementName"))
            }
            isAwaitingAd = false
            presentAd(bannerView)
            notifyListenerWithSuccessfulLoad(placement, bannerView)
        }
    }

    /**
     * Called after a tick and on entering AUTORELOADING. Any other state is set to IDLE instead of
     * arming a timer.
     */
    private fun validateAutoReloadState() {
        if (loadingState != LoadingState.AUTORELOADING) {
            setLoadingState(LoadingState.IDLE)
            return
        }
        prepareAutoReloadConsumeTimer(autoReloadIntervals)
    }

    /**
     * Any value below the minimum, including zero or a negative one, becomes the minimum with a
     * warning. Values at or above it pass through unchanged.
     */
    private fun validateRefreshInterval(interval: Long): Long {
        return if (interval < AUTORELOADING_INTERVAL_MIN) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        this,
                        "Set reload interval $interval is too low. Min allowed interval: ${AUTORELOADING_INTERVAL_MIN / 1000}s will be used instead."
                    )
                )
            }
            AUTORELOADING_INTERVAL_MIN
        } else {
            interval
        }
    }

    /**
     * Activity resumption is the only condition checked before loading.
     */
    private fun isPreparedForLoad(): Boolean {
        return isActivityResumed()
    }

    /**
     * False when there is no cache, so switchToAutoReloadState falls back to awaiting an ad.
     */
    private fun cacheHasAd(): Boolean {
        return bannerCache?.loadedBanners?.isNotEmpty() ?: false
    }

    /**
     * The first loaded banner is consumed immediately, whatever the value of isAwaitingAd.
     */
    override fun firstBannerLoaded() {
        didNotifyWithFirstLoad = true
        consumeFromCache()
    }

    /**
     * Later loads go straight to screen only if an earlier consume found nothing. Otherwise they
     * stay cached for the next tick.
     */
    override fun bannerAdLoaded() {
        didNotifyWithFirstLoad = true
        if (isAwaitingAd) {
            consumeFromCache()
        }
    }

    override fun bannerAdFailedToLoad() {
        // Only the first failure is reported, and only if no banner has loaded yet. Every later
        // failure is silent.
        if (didNotifyWithFirstLoad) return

        (bannerCache?.bannerPlacement as? Placement)?.run {
            didNotifyWithFirstLoad = true
            notifyListenerWithFailedLoad()
        } ?: run {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Banner cache for $placementName has no placement"))
            }
        }
    }

    /**
     * While the activity is paused, this only records AUTORELOADING_PAUSED, and onResume starts
     * the reloading. Calling it again while already autoreloading logs a warning and changes
     * nothing.
     */
    fun startAutoReload() {
        if (!isPreparedForLoad()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Activity is paused, autoreloading for placement $placementName will be started after onActivityResume call."
                    )
                )
            }
            setLoadingState(LoadingState.AUTORELOADING_PAUSED)
            return
        }
        if (loadingState == LoadingState.AUTORELOADING) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(this, "Cannot start autoreloading for placement $placementName, it is already started")
                )
            }
            return
        }
        autoReloadIntervals = validateRefreshInterval(autoReloadIntervals)
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(
                    this,
                    "Will start autoreloading for placement $placementName with interval: " + autoReloadIntervals / 1000
                )
            )
        }
        setLoadingState(LoadingState.AUTORELOADING)
    }

    /**
     * Moves to IDLE, which destroys the timer and pauses the cache but keeps the cache for reuse.
     */
    fun stopAutoReload() {
        setLoadingState(LoadingState.IDLE)
    }

    /**
     * Leaves loadingState unchanged. A later switch to AUTORELOADING builds a fresh cache because
     * bannerCache is null.
     */
    override fun destroy() {
        autoReloadTimer?.destroy()
        autoReloadTimer = null
        bannerCache?.destroy()
        bannerCache = null
    }

    /**
     * Only AUTORELOADING_PAUSED restarts autoreloading. Any other state, including AUTORELOADING,
     * is set to IDLE.
     */
    override fun onResume(activity: Activity) {
        setActivityResumed(true)
        if (loadingState != LoadingState.AUTORELOADING_PAUSED) {
            setLoadingState(LoadingState.IDLE)
            return
        }
        setLoadingState(LoadingState.AUTORELOADING)
    }

    /**
     * Pauses the cache directly, then turns AUTORELOADING into AUTORELOADING_PAUSED so that
     * onResume can restart it. Every other state becomes IDLE.
     */
    override fun onPause() {
        setActivityResumed(false)
        bannerCache?.onPause()
        setLoadingState(
            if (loadingState == LoadingState.AUTORELOADING)
                LoadingState.AUTORELOADING_PAUSED
            else
                LoadingState.IDLE
        )
    }

    /**
     * Passes this wrapper on instead of the inner placement it was given.
     */
    override fun onPauseForAd(placement: Placement) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling ad display listener method: onPauseForAd($this)"))
        }
        displayListener?.onPauseForAd(this)
    }

    override fun onResumeAfterAd(placement: Placement) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling ad display listener method: onResumeAfterAd($this)"))
        }
        displayListener?.onResumeAfterAd(this)
    }

    // ImpressionListener interface

    override fun didCountImpression(placement: Placement, impression: AATKitImpression) {
        // Like every forwarder below, passes this wrapper instead of the cache's placement, so
        // listeners see one placement throughout.
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(
                Log.DEBUG,
                Logger.formatMessage(this, "Calling impression listener method: didCountImpression($this, $impression)")
            )
        }
        impressionListener?.didCountImpression(this, impression)
    }

    // StatisticsListener interface

    override fun countedAdSpace(placement: Placement) {
        // Also reached from timer ticks and AUTORELOADING switches, which call countAdSpace on the
        // inner placement.
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling statistics listener method: countedAdSpace($this)"))
        }
        statisticsListener?.countedAdSpace(this)
    }

    override fun countedMediationCycle(placement: Placement) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling statistics listener method: countedMediationCycle($this)"))
        }
        statisticsListener?.countedMediationCycle(this)
    }

    override fun countedRequest(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling statistics listener method: countedRequest($this, $network)"))
        }
        statisticsListener?.countedRequest(this, network)
    }

    override fun countedResponse(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling statistics listener method: countedResponse($this, $network)"))
        }
        statisticsListener?.countedResponse(this, network)
    }

    override fun countedImpression(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling statistics listener method: countedImpression($this, $network)"))
        }
        statisticsListener?.countedImpression(this, network)
    }

    override fun countedVimpression(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling statistics listener method: countedVimpression($this, $network)"))
        }
        statisticsListener?.countedVimpression(this, network)
    }

    override fun countedNimpression(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling statistics listeneer method: countedNimpression($this, $network)"))
        }
        statisticsListener?.countedNimpression(this, network)
    }

    override fun countedDirectDealImpression(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(
                Log.DEBUG,
                Logger.formatMessage(this, "Calling statistics listener method: countedDirectDealImpression($this, $network)")
            )
        }
        statisticsListener?.countedDirectDealImpression(this, network)
    }

    override fun countedClick(placement: Placement, network: AdNetwork) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Calling statistics listener method: countedClick($this, $network)"))
        }
        statisticsListener?.countedClick(this, network)
    }

    // BannerRequestDelegate interface

    override fun shouldUseTargeting(request: BannerRequest, network: AdNetwork?): Boolean {
        // Returns true for every request and network, including a null network.
        return true
    }

    // Loading state switching logic

    private fun updateLoadingState() {
        // Runs the side effects of the state that was just set.
        when (loadingState) {
            LoadingState.IDLE -> {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Placement $placementName switching to idle state"))
                }
                switchToIdleState()
            }
            LoadingState.AUTORELOADING -> {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Placement $placementName switching to autoreloading state"))
                }
                switchToAutoReloadState()
            }
            LoadingState.AUTORELOADING_PAUSED -> {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Placement $placementName switching to pause autoreload state."))
                }
                switchToAutoReloadPausedState()
            }
        }
    }

    /**
     * Destroys the timer and pauses the cache, but keeps the cache and the banners it holds.
     */
    private fun switchToIdleState() {
        autoReloadTimer?.destroy()
        autoReloadTimer = null
        bannerCache?.onPause()
    }

    /**
     * Runs in a fixed order: ensure the cache exists, count an ad space, show a ready banner or
     * mark one as awaited, arm the timer, then resume the cache.
     */
    private fun switchToAutoReloadState() {
        prepareBannerCache()
        bannerCache?.bannerPlacement?.countAdSpace()
        if (cacheHasAd()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, ""))
            }
            consumeFromCache()
        } else {
            isAwaitingAd = true
        }
        validateAutoReloadState()
        resumeCache()
    }

    /**
     * Only stops the timer. The cache is paused separately, by onPause.
     */
    private fun switchToAutoReloadPausedState() {
        autoReloadTimer?.destroy()
        autoReloadTimer = null
    }

    private fun resumeCache() {
        // The cache resumes only if the resumed flag is set and the ad controller currently has an
        // activity. Otherwise it stays paused and only a log line is written.
        val activity = AATKit.adController?.getActivity()
        if (isActivityResumed() && activity != null) {
            bannerCache?.onResume(activity)
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Will not resume cache for placement $placementName, activity is paused")
                )
            }
        }
    }

    /**
     * Reaches only a cache that already exists. A later cache instead gets creativeHistorySize, if
     * that was set.
     */
    fun enableCreativeHistory(size: Int) {
        bannerCache?.enableCreativeHistory(size)
    }

    /**
     * Returns null while there is no cache.
     */
    fun getCreativeHistory(): Array<PlacementHistoryInfo>? {
        return bannerCache?.getCreativeHistory()
    }

}
