/*
 * Turns each BannerRequest into one load on a worker from a small pool. The request is completed
 * through its completion listener with either a BannerPlacementLayout or a BannerRequestError.
 * requestAd validates and marks the request, requestAdInternal picks a worker or queues the
 * request, and onAdLoadFinished detaches the worker and posts the next queued request. Requests
 * made before configs exist wait on a timeout, which configsFinishedDownloading removes before
 * retrying them. currentAdRequests, pendingRequests and the timeout list record where each request
 * is, so cancel can find it. Pause and resume gate worker creation and are forwarded to workers
 * and loaded banners.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.Gravity

import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.InfeedBannerPlacement
import com.taltator.addapptr.InfeedBannerPlacementListener
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerPlacementLayout.BannerDestroyListener
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.AdLoader.Delegate
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.ServerLogger
import com.taltator.addapptr.internal.module.ServerLogger.Event
import com.taltator.addapptr.internal.module.SynchronizedWeakList

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Queue

import kotlin.math.min

/**
 * Banner placement that serves multi-size banners through a pool of BannerAdProvider workers,
 * capped at configuration.numberOfWorkers. Requests that find no idle worker wait in
 * pendingRequests until a load finishes or the activity resumes.
 */
internal class InfeedBannerPlacementImplementation(name: String, context: Context, configuration: BannerConfiguration?, infeedPlacementData: InfeedPlacementData) : PlacementImplementation(name, infeedPlacementData.size), InfeedBannerPlacement, BannerDestroyListener {
    /**
     * Always the size from infeedPlacementData, the same value that goes to the superclass
     * constructor.
     */
    override val size: BannerSize = infeedPlacementData.size
    /**
     * Narrows the placement's configs to those that fit a request's sizes.
     */
    internal val requestConfigHandler: InfeedBannerConfigsHandler = infeedPlacementData.configHandler
    private val useGlobalTargeting = infeedPlacementData.useGlobalTargeting
    override var listener: InfeedBannerPlacementListener? = null
    override val displayListener: AdDisplayListener?
        get() = listener
    /**
     * Starts from the configuration passed in and can be changed later; each load reads it again.
     */
    override var collapsibleBannerOptions: CollapsibleBannerOptions? = configuration?.collapsibleBannerOptions

    /**
     * Prefers a worker that is loading, then the first worker, then null; getDebugInfo reads its
     * loading state.
     */
    val provider: AdProvider?
        get() = adLoaders.firstOrNull { it.isLoading } ?: adLoaders.firstOrNull()
    private val applicationContext: Context
    private val configuration: BannerConfiguration
    /**
     * Timeouts posted for requests that arrived before configs; each runnable removes itself when
     * it fires.
     */
    private val emptyConfigAdFailRunnables: MutableList<NoConfigTimeoutRunnable> = ArrayList()
    /**
     * The no-argument Handler uses the looper of the thread that builds the placement. Timeouts
     * and queued retries run on that thread.
     */
    private val handler = Handler()
    /**
     * The worker pool only grows, up to configuration.numberOfWorkers; workers are reused after
     * onAdLoadFinished detaches them.
     */
    private val adLoaders: MutableList<BannerAdProvider> = ArrayList()
    /**
     * First-in, first-out queue of requests that found no idle worker; it is polled one request at
     * a time.
     */
    private val pendingRequests: Queue<BannerRequest>
    /**
     * Maps a running request to its worker, so cancel can stop that worker.
     */
    private val currentAdRequests: MutableMap<BannerRequest, BannerAdProvider>
    internal val loadedBannersWeakList: SynchronizedWeakList<Ad> = SynchronizedWeakList<Ad>()
    /**
     * Null until onResume and cleared on pause; without it, no new worker can be created.
     */
    private var activityReference: WeakReference<Activity>? = null

    /**
     * Method used to call an ad request.
     *
     * @param request  Banner ad request.
     * @param listener Listener to notify request completion.
     */
    override fun requestAd(request: BannerRequest, listener: BannerRequestCompletionListener?) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "Requested ad for placement $realName (reporting name:$reportingName) with request: $request and listener: $listener")
        }
        if (request == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, request cannot be null.")
            }
            return
        }
        if (listener == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, completion listener cannot be null.")
            }
            return
        }
        // A paused activity fails the request at once. Marking it utilized stops the same request
        // object from being reused.
        if (!isActivityResumed()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot reload placement: " + realName + " (reporting name:" + reportingName + ") with ad request: " + request + ", activity is paused!")
            }
            // The listener gets a null layout and the error immediately, and the request is not
            // queued.
            listener.onRequestCompleted(null, BannerRequestError("Activity is paused!"))
            request.wasUtilized = true
            return
        }
        // Cancelled or already used requests are dropped without calling the listener.
        if (request.isCancelled) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, this banner request was cancelled.")
            }
            return
        }
        if (request.wasUtilized) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Ad request ignored, this banner request has already been utilized.")
            }
            return
        }
        // The request is marked before loading, so a second requestAd with the same object is
        // rejected.
        request.wasUtilized = true
        // The listener is stored on the request, because queued, retried and timed-out requests
        // reach it later only through the request.
        request.completionListener = listener
        // In automatic mode every accepted request counts as an ad space. In manual mode this is
        // left to countAdSpace.
        if (!configuration.isManualAdSpaceCounting) {
            super.reportAdSpace()
        }
        // The checks and marking happen only here, because requestAdInternal also serves queued
        // and retried requests that skip them.
        requestAdInternal(request)
    }

    /**
     * This operation is unsupported on banner placement.
     *
     * @param force not used
     * @return false
     */
    fun reload(force: Boolean): Boolean {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Cannot call \"reloadPlacement\" on this type of placement. Use BannerPlacement.requestAd method instead.")
        }
        return false
    }

    /**
     * Shares the instance lock with onAdLoadFinished, cancel and onResume, so the pool, queue and
     * map change under one lock.
     */
    @Synchronized
    private fun requestAdInternal(request: BannerRequest) {
        // Reads configs once; an empty list sends the request to the no-config timeout.
        val adConfigs = configs
        if (adConfigs.isNotEmpty()) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.i(this, "Loading ad for placement $realName (reporting name:$reportingName) with request: $request")
            }
            if (ServerLogger.shouldLog(Event.LOGLOAD)) {
                ServerLogger.log(
                    "LoadAd called for placement:" + reportingName +
                            ", size:" + size
                )
            }
            // A null loader means every worker is busy and the pool is full, or there is no live
            // activity to create one. The request is then queued and started later from
            // onAdLoadFinished or onResume.
            val loader = adLoader
            if (loader != null) {
                // The listener and request are attached before load so that callbacks reach this
                // request. The map entry lets cancel find the loader that is running it.
                val loadDelegate = createLoadListener(request, loader, request.completionListener)
                loader.setListener(statisticsDelegate(loadDelegate))
                currentAdRequests[request] = loader
                loader.setRequest(request)
                // No rule serves the request's sizes: the request completes with an error.
                if (!loader.load(requestConfigHandler.filterRequestConfigs(configs, request), collapsiblePosition(collapsibleBannerOptions))) {
                    // Calling the delegate directly frees the worker through onAdLoadFinished and
                    // reports the error to the listener.
                    loadDelegate.onFailedToLoadAd("No ad config for the requested banner sizes")
                }
            } else {
                pendingRequests.add(request)
            }
        } else {
            if (ServerLogger.shouldLog(Event.LOGLOAD)) {
                ServerLogger.log(
                    "LoadAd called for placement without rules available:" + reportingName +
                            ", size:" + size
                )
            }
            // With no configs yet, the request waits 10000 ms. configsFinishedDownloading removes
            // the timeout and retries the request.
            postOnNoConfigFailTimeoutAction(request)
        }
    }

    private fun postOnNoConfigFailTimeoutAction(request: BannerRequest) {
        // The runnable keeps the request, so cancel and configsFinishedDownloading can find it.
        val emptyConfigFailRunnable = NoConfigTimeoutRunnable(request)
        emptyConfigAdFailRunnables.add(emptyConfigFailRunnable)
        /* Fail the request after a timeout unless configs arrive in the meantime. */
        handler.postDelayed(emptyConfigFailRunnable, 10000L)
    }

    /**
     * Each request gets its own delegate, which captures the request, its worker and its listener,
     * so results reach the right caller even with several workers running.
     */
    private fun createLoadListener(request: BannerRequest, loader: BannerAdProvider, listener: BannerRequestCompletionListener?): Delegate {
        return object : Delegate {
            override fun onAdWillStartLoading(ad: Ad) {}
            override fun onAdRequested(config: AbstractAdConfig) {}
            override fun onAdNotRequested(config: AbstractAdConfig) {}
            override fun onAdResponse(config: AbstractAdConfig) {}
            override fun onAdLoaded(ad: Ad) {
                // The listener is not called here because cancel has already reported "Request has
                // been cancelled". The ad is unloaded and the worker is freed.
                if (request.isCancelled) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.i(this@InfeedBannerPlacementImplementation, "Loaded ad for cancelled request: $request")
                    }
                    ad.unload()
                    onAdLoadFinished(request, loader)
                    return
                }
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.i(this@InfeedBannerPlacementImplementation, "Loaded ad for placement " + realName + " (reporting name:" + reportingName + ") and request: " + request)
                }
                handleAdLoad(ad)
                // A null layout means the ad's config had no banner size.
                val bannerPlacementLayout = prepareNewBannerPlacementLayout(ad)
                if (bannerPlacementLayout != null) {
                    bannerPlacementLayout.setDestroyListener(this@InfeedBannerPlacementImplementation)
                    // An expired banner tells its layout, so a cache holding it can drop it.
                    ad.setInteractionListener(object : LoadedAdListener() {
                        override fun onAdExpired(ad: Ad) = bannerPlacementLayout.notifyExpired()
                    })
                    // The list is weak so that pause and resume reach only banners that are still
                    // alive. onBannerDestroy removes an entry explicitly.
                    loadedBannersWeakList.add(ad)
                    // onAdLoadFinished runs before the listener, so the request is already out of
                    // currentAdRequests and the next queued request is posted by the time the app
                    // is told.
                    onAdLoadFinished(request, loader)
                    listener?.onRequestCompleted(bannerPlacementLayout, null)
                } else {
                    ad.unload()
                    onAdLoadFinished(request, loader)
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(this@InfeedBannerPlacementImplementation, "Ad for placement " + realName + " (reporting name:" + reportingName + ") and request: " + request + " was loaded, but failed to prepare placement layout.")
                    }
                    listener?.onRequestCompleted(null, BannerRequestError("Failed to prepare placement layout"))
                }
            }

            override fun onFailedToLoadAd(reason: String) {
                // The worker is freed first on every failure, whether or not the request was
                // cancelled.
                onAdLoadFinished(request, loader)
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.i(this@InfeedBannerPlacementImplementation, "Failed to load ad for placement " + realName + " (reporting name:" + reportingName + ") and request: " + request)
                }
                // A cancelled request has already been notified by cancel, so it gets no second
                // callback.
                if (listener != null && !request.isCancelled) {
                    listener.onRequestCompleted(null, BannerRequestError(reason))
                }
            }
        }
    }

    fun prepareNewBannerPlacementLayout(ad: Ad): BannerPlacementLayout? {
        // Without a banner size in the config, no layout is built and the caller unloads the ad. A
        // custom size on the ad overrides the config size and brings its own pixel flag.
        return if (ad.config!!.bannerSize != null) {
            var width = 0
            var height = 0
            var dimensionsInPixels = false
            if ((ad as BannerAd).getCustomSize() != null) {
                width = ad.getCustomSize()!!.width
                height = ad.getCustomSize()!!.height
                dimensionsInPixels = ad.getCustomSize()!!.areDimensionsInPixels()
            } else {
                // Config sizes keep dimensionsInPixels false; for example, a config size of 320 by
                // 50 builds a 320 by 50 layout with the pixel flag off.
                width = ad.config!!.bannerSize!!.width
                height = ad.config!!.bannerSize!!.height
            }
            // Gravity.CENTER places the ad in the middle of the layout, which is built with the
            // stored context.
            val placementView = BannerPlacementLayout(
                width, height, Gravity.CENTER, applicationContext, dimensionsInPixels
            )
            placementView.presentAd(ad)
            placementView
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Error, banner ad does not have information about size.")
            }
            null
        }
    }

    /**
     * Called from the delegate callbacks and from cancel, which already holds the same reentrant
     * lock.
     */
    @Synchronized
    fun onAdLoadFinished(request: BannerRequest, loader: BannerAdProvider) {
        // The worker is detached so that a late callback from it cannot reach this request once it
        // is reused.
        loader.setListener(null)
        loader.setRequest(null)
        currentAdRequests.remove(request)
        // Each finished load frees exactly one worker, so at most one queued request is started.
        val pendingRequest = pendingRequests.poll()
        if (pendingRequest != null) {
            /* The next pending request is started later through the handler, outside of this synchronized call. */
            handler.post { requestAdInternal(pendingRequest) }
        }
    }

    /**
     * Method used to cancel a banner ad request.
     *
     * @param request Request to be cancelled.
     */
    @Synchronized
    override fun cancel(request: BannerRequest) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "Canceling request: $request for placement $realName (reporting name:$reportingName)")
        }
        // A request that is already cancelled skips the lookup and goes straight to the listener
        // call below.
        if (!request.isCancelled) {
            request.isCancelled = true
            // Where the request is gets checked in this order: running on a worker, waiting in the
            // queue, then waiting for configs.
            val adLoader = currentAdRequests[request]
            if (adLoader != null) {
                adLoader.cancel()
                // Frees the worker and may post a queued request.
                onAdLoadFinished(request, adLoader)
            } else if (!pendingRequests.contains(request)) {
                var runnableToBeRemoved: NoConfigTimeoutRunnable? = null
                for (runnable in emptyConfigAdFailRunnables) {
                    if (runnable.request == request) {
                        runnableToBeRemoved = runnable
                        break
                    }
                }
                if (runnableToBeRemoved != null) {
                    // The timeout is removed from both the handler and the list, so it neither
                    // fires nor is retried by configsFinishedDownloading.
                    handler.removeCallbacks(runnableToBeRemoved)
                    emptyConfigAdFailRunnables.remove(runnableToBeRemoved)
                }
            } else {
                pendingRequests.remove(request)
            }
        }
        // This runs on every call, even for a request that was already cancelled, so the listener
        // can be notified more than once.
        request.completionListener?.onRequestCompleted(null, BannerRequestError("Request has been cancelled"))
    }

    /**
     * Returns the first idle worker. A new worker is created only while the pool is below
     * numberOfWorkers and the activity is still reachable.
     */
    private val adLoader: BannerAdProvider?
        get() {
            var loader: BannerAdProvider? = null
            for (adLoader in adLoaders) {
                if (!adLoader.isLoading) {
                    loader = adLoader
                    break
                }
            }
            // For example, with numberOfWorkers 2 and two busy workers, null is returned and the
            // caller queues the request.
            if (loader == null && adLoaders.size < configuration.numberOfWorkers) {
                val activity = activityReference?.get()
                if (activity != null) {
                    loader = BannerAdProvider(size, stats, realName, useGlobalTargeting)
                    // A new worker gets the activity at once, because AdProvider.load refuses to
                    // run without one.
                    loader.onResume(activity)
                    adLoaders.add(loader)
                } else if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Cannot prepare ad loader- activity is null!")
                }
            }
            return loader
        }

    override fun configsFinishedDownloading() {
        super.configsFinishedDownloading()
        // The requests are copied out first because requestAdInternal can add new runnables to
        // emptyConfigAdFailRunnables while configs are still empty. Clearing before the retries
        // keeps those new entries alive.
        val reloadList: MutableList<BannerRequest> = ArrayList<BannerRequest>()
        for (runnable in emptyConfigAdFailRunnables) {
            handler.removeCallbacks(runnable)
            reloadList.add(runnable.request)
        }
        emptyConfigAdFailRunnables.clear()
        for (request in reloadList) {
            // Retries go through requestAdInternal, so a request that finds no idle worker is
            // queued.
            requestAdInternal(request)
        }
    }

    override fun onPause() {
        super.onPause()
        // Workers and banners are paused before the activity reference is cleared.
        for (loader in adLoaders) {
            loader.onPause()
        }
        // Iteration holds the list's lock. Entries may be null once their ad has been collected.
        synchronized(loadedBannersWeakList) {
            for (ad in loadedBannersWeakList) {
                ad?.pause()
            }
        }
        if (activityReference != null) {
            // With the reference cleared, the adLoader getter cannot create workers while paused,
            // so new requests queue until onResume.
            activityReference!!.clear()
        }
    }

    /**
     * Uses the same lock as requestAdInternal, so queued requests start without interleaving with
     * other pool changes.
     */
    @Synchronized
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        for (loader in adLoaders) {
            // Every worker gets the new activity, because each worker keeps only the activity it
            // was last given.
            loader.onResume(activity)
        }
        synchronized(loadedBannersWeakList) {
            for (ad in loadedBannersWeakList) {
                ad?.resume(activity)
                // Back in the app: a banner whose network never told the end of its click is over.
                ad?.fallbackNotifyListenerThatAdWasDismissed()
            }
        }
        // Set before queued requests start, so the adLoader getter can create workers for them.
        activityReference = WeakReference<Activity>(activity)
        // Starts as many queued requests as new workers can still be created. For example, with
        // numberOfWorkers 3, 1 existing loader and 5 pending requests, 2 are started.
        if (pendingRequests.isNotEmpty() && adLoaders.size < configuration.numberOfWorkers) {
            val availableLoaders = configuration.numberOfWorkers - adLoaders.size
            val toBeRequested = min(pendingRequests.size, availableLoaders)
            for (i in 0 until toBeRequested) {
                // A started request can be queued again if no worker can be made.
                val pendingRequest = pendingRequests.poll()
                if (pendingRequest != null) {
                    requestAdInternal(pendingRequest)
                } else if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Failed to request ad reload on resume, pending requests queue is already empty.")
                }
            }
        }
    }

    val loadedAdNames: String get() {
        // Joins the network names of the live banners with ", ". Any exception while reading gives
        // "Error accessing list".
        return if (!loadedBannersWeakList.isEmpty()) {
            val loadedAds = StringBuilder()
            try {
                synchronized(loadedBannersWeakList) {
                    for (ad in loadedBannersWeakList) {
                        if (ad == null) {
                            continue
                        }
                        if (loadedAds.length > 0) {
                            loadedAds.append(", ")
                        }
                        loadedAds.append(ad.config!!.network.toString())
                    }
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Exception when reading list of loaded ad names: " + e.message)
                }
                return "Error accessing list"
            }
            loadedAds.toString()
        } else {
            ""
        }
    }

    override fun onBannerDestroy(ad: Ad) {
        // A destroyed layout removes its ad, so pause, resume and loadedAdNames stop seeing it.
        loadedBannersWeakList.remove(ad)
    }

    override fun countAdSpace() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.i(this, "CountAdSpace method called for placement " + realName + " (reporting name:" + reportingName + ")")
        }
        // Manual counting is allowed only when automatic counting is off, so each ad space is
        // counted by one path only.
        if (configuration.isManualAdSpaceCounting) {
            super.reportAdSpace()
        } else if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(this, "Automatic adspace counting is enabled, manual counting is not permitted.")
        }
    }

    override val adType: AdType
        get() = AdType.BANNER

    /**
     * The loading flag comes from the provider getter, so it is true while any worker is loading.
     */
    override fun getDebugInfo(): PlacementDebugInfo = PlacementDebugInfo(
        name,
        "InfeedBannerPlacement",
        null,
        0L,
        initialDelay,
        remainingTimeBeforeStartLoading,
        loadedAdNames,
        provider?.isLoading ?: false,
        isAdQualityActive,
        getCreativeHistory(),
        lastShownAd,
        null
    )

    private inner class NoConfigTimeoutRunnable(val request: BannerRequest) : Runnable {
        override fun run() {
            // The runnable removes itself, so cancel and configsFinishedDownloading do not act on
            // a timeout that has already fired.
            emptyConfigAdFailRunnables.remove(this)
            // The listener gets a null layout and the empty-config error; the request stays marked
            // as utilized, so the same object cannot be requested again.
            request.completionListener?.onRequestCompleted(null, BannerRequestError("Config for placement: $realName (reporting name:$reportingName) is empty"))
        }

    }

    init {
        applicationContext = context
        // A null configuration falls back to a default BannerConfiguration.
        this.configuration = if (configuration == null) BannerConfiguration() else BannerConfiguration(configuration)
        currentAdRequests = HashMap()
        pendingRequests = LinkedList<BannerRequest>()
    }
}
