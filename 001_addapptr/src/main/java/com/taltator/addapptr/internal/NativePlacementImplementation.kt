/*
 * Keeps a queue of loaded native ads fed by independent loads: every reload that passes the
 * frequency cap creates its own provider and tracks it while it loads. Through LoadDelegate, each
 * finished load puts its ad at the back of the queue and tells the listener. getNativeAd takes
 * from the front after expired ads are dropped, and swaps in a listener that also counts the
 * frequency cap. Reloads made before the rules arrive are counted and replayed in
 * configsFinishedDownloading, and destroy cancels every tracked load and unloads every queued ad.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdType
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.NativePlacementListener
import com.taltator.addapptr.ad.NativeAdData
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

/**
 * Native ads: each reload starts one more load; loaded ads wait until the app takes them with
 * getNativeAd and binds their assets into its own views.
 */
internal class NativePlacementImplementation(name: String, private val supportsMainImage: Boolean) :
    PlacementImplementation(name, null), NativeAdPlacement {

    override val adType: AdType
        get() = AdType.NATIVE

    override var listener: NativePlacementListener? = null
    override var impressionListener: ImpressionListener? = null
    override val displayListener: AdDisplayListener?
        get() = listener
    override var targetingInfo: Map<String, List<String>>? = null
    override var contentTargetingUrl: String? = null
    override var multiContentTargetingUrls: List<String>? = null

    private val frequencyCapHandler = FrequencyCappingHandler(name)
    private val loadingProviders = mutableListOf<AdProvider>()
    private val loadedAds = ArrayDeque<NativeAd>()
    private var adChoicesIconPosition: AATKit.AdChoicesIconPosition? = null
    /**
     * Reloads accepted while no rules had arrived, each to be replayed once.
     */
    private var reloadsWaitingForConfigs = 0

    fun setAdChoicesIconPosition(position: AATKit.AdChoicesIconPosition?) {
        adChoicesIconPosition = position
    }

    override fun reload(): Boolean {
        // A reached impression cap refuses the reload without starting anything.
        if (frequencyCapHandler.isImpressionFrequencyCapReached) return false
        if (configs.isEmpty()) {
            // Rules arrived but gave this placement no configs, so nothing can load.
            if (rulesArrived) return false
            // The load starts when the rules arrive, so the reload counts as started.
            reloadsWaitingForConfigs++
            return true
        }
        // The provider is resumed with the current activity, so loading needs one; with none the
        // reload fails.
        val currentActivity = activity ?: return false
        val provider = createProvider()
        provider.onResume(currentActivity)
        provider.setListener(statisticsDelegate(LoadDelegate(provider)))
        statisticsListener?.countedMediationCycle(this)
        loadingProviders.add(provider)
        // The provider is tracked before load is called and dropped again when load reports it did
        // not start, so the list holds only started loads.
        return provider.load(configs, null).also { started -> if (!started) loadingProviders.remove(provider) }
    }

    /**
     * Tracked providers that have stopped loading are not counted.
     */
    override fun getNumberOfCurrentlyLoadingNativeAds(): Int = loadingProviders.count { it.isLoading }

    override fun hasAd(): Boolean {
        dropExpiredAds()
        return loadedAds.isNotEmpty()
    }

    override fun countAdSpace() {
        reportAdSpace()
        frequencyCapHandler.onNewAdspace()
        frequencyCapHandler.onNewAdspaceDuringSession()
    }

    /**
     * Hands out the oldest loaded ad that is still valid; the app owns it afterwards.
     */
    override fun getNativeAd(): NativeAdData? {
        dropExpiredAds()
        val ad = loadedAds.removeFirstOrNull() ?: return null
        // Replaces the listener that handleAdLoad set, keeping its counting and adding one shown
        // impression to the frequency cap.
        ad.setInteractionListener(object : LoadedAdListener() {
            override fun onAdShown(ad: Ad) {
                super.onAdShown(ad)
                frequencyCapHandler.handleAdShown()
            }
        })
        return ad
    }

    override fun isFrequencyCapReached(): Boolean = frequencyCapHandler.isImpressionFrequencyCapReached

    override fun applyPlacementConfig(placementConfig: PlacementConfig?) {
        frequencyCapHandler.applyPlacementConfig(placementConfig)
    }

    override fun configsFinishedDownloading() {
        // The counter is zeroed before the replay, so a reload that still finds neither configs
        // nor rules counts itself again once instead of adding to the old count; three waiting
        // reloads start three loads.
        repeat(reloadsWaitingForConfigs.also { reloadsWaitingForConfigs = 0 }) { reload() }
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        frequencyCapHandler.onResume()
    }

    override fun onPause() {
        super.onPause()
        frequencyCapHandler.onPause()
    }

    override fun destroy() {
        super.destroy()
        loadingProviders.forEach { it.cancel() }
        loadingProviders.clear()
        loadedAds.forEach { it.unload() }
        loadedAds.clear()
    }

    override fun getDebugInfo(): PlacementDebugInfo = PlacementDebugInfo(
        name,
        "NativeAdPlacement",
        frequencyCapHandler.debugInfo,
        0L,
        initialDelay,
        remainingTimeBeforeStartLoading,
        loadedAds.joinToString(", ") { it.config.network.name },
        getNumberOfCurrentlyLoadingNativeAds() > 0,
        isAdQualityActive,
        getCreativeHistory(),
        lastShownAd,
        null
    )

    private fun dropExpiredAds() {
        // Expired ads are collected into a separate list first, so the deque is not changed while
        // it is being iterated; each removed ad is unloaded.
        loadedAds.filter { it.isExpired() }.forEach {
            loadedAds.remove(it)
            it.unload()
        }
    }

    private fun createProvider() = createTargetingProvider(null, false) {
        // Evaluated per ad, so each ad gets the targeting fields as they are set at that time.
        TargetingInformation(targetingInfo, null, contentTargetingUrl, multiContentTargetingUrls)
    }

    private inner class LoadDelegate(private val provider: AdProvider) : AdLoader.Delegate {
        override fun onAdWillStartLoading(ad: Ad) {
            (ad as? NativeAd)?.let {
                // Settings are applied as each ad begins loading; ads that are not native are left
                // as they are.
                it.setAdChoicesIconPosition(adChoicesIconPosition)
                it.setSupportsMainImage(supportsMainImage)
            }
        }

        override fun onAdRequested(config: AbstractAdConfig) {}
        override fun onAdNotRequested(config: AbstractAdConfig) {}
        override fun onAdResponse(config: AbstractAdConfig) {}

        override fun onAdLoaded(ad: Ad) {
            loadingProviders.remove(provider)
            // A loaded ad that is not native is unloaded, and nothing is queued or reported for
            // it.
            val nativeAd = ad as? NativeAd ?: return ad.unload()
            handleAdLoad(nativeAd)
            loadedAds.addLast(nativeAd)
            listener?.onHaveAd(this@NativePlacementImplementation)
        }

        override fun onFailedToLoadAd(reason: String) {
            loadingProviders.remove(provider)
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log(Log.INFO, Logger.formatMessage(this, "No native ad for placement $name: $reason"))
            }
            listener?.onNoAd(this@NativePlacementImplementation)
        }
    }
}
