/*
 * Drives fullscreen mediation. reload picks the configs that fit the placement kind and runs them
 * through an AdProvider created on first use. The loaded ad waits in loadedAd until show moves it
 * to shownAd. The shown ad's listener counts the frequency cap, unloads the ad once the user is
 * back, and reloads if auto-reload is on. Under auto-reload, failed loads are retried after 30 s.
 * A reload requested before the rules arrive is deferred until configsFinishedDownloading.
 * Lifecycle calls are forwarded to the provider, the cap handler and the loaded ad.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdInfo
import com.taltator.addapptr.AdType
import com.taltator.addapptr.HaveAdListener
import com.taltator.addapptr.NoAdListener
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

/**
 * Shared logic of the fullscreen, rewarded and app-open placements: loads one ad at a time
 * through the waterfall, shows it, applies the frequency caps and reloads when auto-reload is on.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class FullscreenPlacementAbstract(name: String, adType: AdType) : PlacementImplementation(name, null) {

    override val adType: AdType = adType

    var adDisplayListener: AdDisplayListener? = null
    override val displayListener: AdDisplayListener?
        get() = adDisplayListener
    var haveAdListener: HaveAdListener? = null
    var noAdListener: NoAdListener? = null

    val frequencyCapHandler = FrequencyCappingHandler(name)
    var provider: AdProvider? = null
        private set

    open val isAppOpenPlacement: Boolean
        get() = false

    var targetingInfo: Map<String, List<String>>? = null
    var contentTargetingUrl: String? = null
    var multiContentTargetingUrls: List<String>? = null

    /**
     * A main-looper handler, used only for the delayed auto-reload retry.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var loadedAd: FullscreenAd? = null
    private var shownAd: FullscreenAd? = null
    private var videoAdsMuted = false
    private var autoReload = false
    private var reloadWhenConfigsArrive = false
    /**
     * The flag is checked again when the runnable runs, so a retry that is already posted does
     * nothing once auto-reload is off.
     */
    private val autoReloadRunnable = Runnable { if (autoReload) reload() }

    val loadedAdNames: String
        get() = loadedAd?.config?.network?.name ?: ""

    /**
     * Null without a loaded ad; any price is always marked as estimated.
     */
    val adInfo: AdInfo?
        get() = loadedAd?.let { ad -> AdInfo(ad.price?.let { PriceInfo(it.value, it.currency, PriceInfo.PrecisionType.ESTIMATED) }) }

    fun muteVideoAds(mute: Boolean) {
        videoAdsMuted = mute
    }

    /**
     * Starts a mediation cycle unless an ad is loaded or loading. Before the rules arrive the
     * load waits for them; after that, a placement the rules don't name can't load.
     */
    fun reload(): Boolean {
        // An ad waiting to be shown blocks reloads; show clears loadedAd first, so the next reload
        // can start.
        if (loadedAd != null || provider?.isLoading == true) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Placement $name already has or is loading an ad"))
            }
            return false
        }
        if (frequencyCapHandler.isImpressionFrequencyCapReached) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "Frequency cap reached for placement $name"))
            }
            return false
        }
        val usable = usableConfigs()
        if (usable.isEmpty()) {
            if (rulesArrived) return false
            // The load starts when the rules arrive, so the reload counts as started.
            reloadWhenConfigsArrive = true
            return true
        }
        // The provider is created on first use and kept for later cycles.
        val currentProvider = provider ?: createProvider().also { provider = it }
        activity?.let { currentProvider.onResume(it) }
        currentProvider.setListener(statisticsDelegate(loadDelegate))
        statisticsListener?.countedMediationCycle(this)
        // Fullscreen loads pass no collapsible position.
        return currentProvider.load(usable, null)
    }

    fun hasAd(): Boolean = loadedAd != null

    /**
     * Shows the loaded ad; counts an ad space whether or not there is one.
     */
    fun show(): Boolean {
        reportAdSpace()
        // Both frequency-cap counters advance before the ad and cap checks, so a show with no ad
        // still counts toward the caps.
        frequencyCapHandler.onNewAdspace()
        frequencyCapHandler.onNewAdspaceDuringSession()
        val ad = loadedAd ?: return false
        // When the cap is reached, the ad stays in loadedAd for a later show.
        if (frequencyCapHandler.isImpressionFrequencyCapReached) return false
        // loadedAd is cleared before showing so that a reload during display is allowed; shownAd
        // keeps the ad for the dismissal fallback in onResume.
        loadedAd = null
        shownAd = ad
        // The loading listener is replaced by ShownAdListener, which adds cap counting and the
        // reload on return.
        ad.setInteractionListener(ShownAdListener())
        return ad.show()
    }

    fun startAutoReload() {
        autoReload = true
        // Loads at once. Later loads come from the return after a shown ad, from failed-load
        // retries and from configsFinishedDownloading.
        reload()
    }

    fun stopAutoReload() {
        autoReload = false
        // Removes a pending retry; a cycle that is already running is not cancelled.
        handler.removeCallbacks(autoReloadRunnable)
    }

    fun isFrequencyCapReached(): Boolean = frequencyCapHandler.isImpressionFrequencyCapReached

    /**
     * Called before each ad loads, so a mute setting changed later applies only to the loads that
     * follow.
     */
    open fun handleAdWillStartLoading(ad: Ad) {
        (ad as? FullscreenAd)?.muteVideoAds(videoAdsMuted)
    }

    open fun handleIncentiveEarned(aatKitReward: AATKitReward?) {}

    override fun applyPlacementConfig(placementConfig: PlacementConfig?) {
        frequencyCapHandler.applyPlacementConfig(placementConfig)
    }

    override fun configsFinishedDownloading() {
        // With auto-reload on and no ad loaded, a reload runs even if none was deferred.
        if (reloadWhenConfigsArrive || (autoReload && loadedAd == null)) {
            reloadWhenConfigsArrive = false
            reload()
        }
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        provider?.onResume(activity)
        frequencyCapHandler.onResume()
        loadedAd?.resume(activity)
        // Back in the app: a shown ad whose network never told its dismissal is over.
        shownAd?.fallbackNotifyListenerThatAdWasDismissed()
    }

    override fun onPause() {
        super.onPause()
        provider?.onPause()
        frequencyCapHandler.onPause()
        loadedAd?.pause()
    }

    override fun destroy() {
        super.destroy()
        stopAutoReload()
        provider?.cancel()
        loadedAd?.unload()
        loadedAd = null
    }

    /**
     * App-open placements use the fullscreen entries whose key starts with the app-open prefix;
     * the others use the rest.
     */
    private fun usableConfigs(): List<AbstractAdConfig> = configs.filter {
        // Entries that are not AdConfig are kept for both kinds. For example, with
        // isAppOpenPlacement false, an AdConfig whose adId starts with the prefix gives true ==
        // false and is dropped.
        it !is AdConfig || it.adId.startsWith(AppOpenAdPlacementImplementation.APP_OPEN_PREFIX) == isAppOpenPlacement
    }

    private fun createProvider() = createTargetingProvider(null, isAppOpenPlacement) {
        TargetingInformation(targetingInfo, null, contentTargetingUrl, multiContentTargetingUrls)
    }

    private fun scheduleAutoReload() {
        if (autoReload) {
            handler.removeCallbacks(autoReloadRunnable)
            // Any earlier retry is removed, so at most one is pending.
            handler.postDelayed(autoReloadRunnable, AUTO_RELOAD_RETRY_MS)
        }
    }

    private val loadDelegate = object : AdLoader.Delegate {
        override fun onAdWillStartLoading(ad: Ad) = handleAdWillStartLoading(ad)
        override fun onAdRequested(config: AbstractAdConfig) {}
        override fun onAdNotRequested(config: AbstractAdConfig) {}
        override fun onAdResponse(config: AbstractAdConfig) {}

        override fun onAdLoaded(ad: Ad) {
            loadedAd = ad as? FullscreenAd
            ad.setInteractionListener(LoadedAdListener())
            // haveAd is reported only after loadedAd is set, so the app can call show from the
            // callback.
            haveAdListener?.onHaveAd(this@FullscreenPlacementAbstract)
        }

        override fun onFailedToLoadAd(reason: String) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log(Log.INFO, Logger.formatMessage(this, "No ad for placement $name: $reason"))
            }
            noAdListener?.onNoAd(this@FullscreenPlacementAbstract)
            // Only failures schedule the 30 s retry; after a success, the next load waits for show
            // and the return from the ad.
            scheduleAutoReload()
        }
    }

    private inner class ShownAdListener : LoadedAdListener() {
        override fun onAdShown(ad: Ad) {
            super.onAdShown(ad)
            // Each shown impression counts toward the cap, after the base handling.
            frequencyCapHandler.handleAdShown()
        }

        override fun onResumeAfterAd(ad: Ad) {
            super.onResumeAfterAd(ad)
            // The ad is unloaded once the user is back; shownAd is cleared only if it still holds
            // this ad.
            ad.unload()
            if (shownAd === ad) shownAd = null
            // Reload can start here because show already cleared loadedAd.
            if (autoReload) reload()
        }

        override fun onUserEarnedIncentive(ad: Ad, reward: AATKitReward?) = handleIncentiveEarned(reward)

        override fun onAdFailedToLoad(ad: Ad, reason: String?) {
            // A show that fails counts as dismissed, so the app resumes.
            ad.fallbackNotifyListenerThatAdWasDismissed()
        }
    }

    companion object {
        /**
         * Delay before a failed load is retried under auto-reload.
         */
        private const val AUTO_RELOAD_RETRY_MS = 30_000L
    }
}
