/*
 * Each instance runs one waterfall. Configs come from a picker working on a copy of the list;
 * combined configs are expanded into a queue, and networks barred by child-directed or consent
 * rules are skipped. Each failure moves on to the next config. The first success, or running out
 * of configs, sets isFinished and calls onLoaderFinished. cancel sets the same flag without
 * telling anyone, so late callbacks are ignored.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TCF2NetworkStopList
import java.util.UUID

/**
 * Runs one mediation cycle: picks configs from the waterfall one after another, builds each
 * network's ad and loads it, until one loads or none is left.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AdLoader internal constructor(
    private val provider: AdProvider,
    private val activity: Activity,
    configs: List<AbstractAdConfig>,
    private val collapsiblePosition: CollapsibleBannerOptions.CollapsiblePosition?
) {
    /**
     * Each config attempt ends in either onAdNotRequested or onAdRequested, and a cycle that is
     * not cancelled ends in either onAdLoaded or onFailedToLoadAd.
     */
    interface Delegate {
        fun onAdWillStartLoading(ad: Ad)
        fun onAdRequested(config: AbstractAdConfig)
        fun onAdNotRequested(config: AbstractAdConfig)
        fun onAdResponse(config: AbstractAdConfig)
        fun onAdLoaded(ad: Ad)
        fun onFailedToLoadAd(reason: String)
    }

    private val picker = AdConfigPicker().apply { configurations = ArrayList(configs) }
    /**
     * Sub-configs of a combined config wait here and are used up before the picker is asked again.
     */
    private val pendingSubConfigs = ArrayDeque<AdConfig>()
    private val waterfallId = UUID.randomUUID().toString()
    private var currentAd: Ad? = null
    /**
     * Reported when the waterfall runs out. It starts with this text for an empty waterfall, and
     * each skip or failure overwrites it, so the last reason wins.
     */
    private var lastFailure = "No ad config available"
    var isFinished = false
        private set

    fun start() = loadNext()

    /**
     * Unloads the ad in flight, whose callbacks then fail the isFinished check; neither the
     * delegate nor onLoaderFinished is called.
     */
    fun cancel() {
        isFinished = true
        currentAd?.unload()
        currentAd = null
    }

    /**
     * Each picked config is removed before use, so it is tried at most once per cycle. For
     * example, a combined config with two sub-configs yields the first now and the second on the
     * next call; one with none falls through to the next pick. Picked configs of any other type
     * are dropped.
     */
    private fun nextConfig(): AdConfig? {
        pendingSubConfigs.removeFirstOrNull()?.let { return it }
        val picked = picker.pickAdConfig(provider.stats) ?: return null
        picker.removeConfig(picked)
        picked.lastTryTimestamp = System.currentTimeMillis()
        return when (picked) {
            is AdConfig -> picked
            is CombinedRtaAdConfig -> {
                pendingSubConfigs.addAll(picked.adConfigs)
                pendingSubConfigs.removeFirstOrNull() ?: nextConfig()
            }
            else -> nextConfig()
        }
    }

    private fun loadNext() {
        if (isFinished) return
        val config = nextConfig()
        if (config == null) {
            isFinished = true
            provider.delegate?.onFailedToLoadAd(lastFailure)
            provider.onLoaderFinished(this)
            return
        }
        if (ChildNetworkStopList.shouldSkipNetwork(config.network) || TCF2NetworkStopList.shouldSkipNetwork(config.network)) {
            // Child-directed apps and networks without TCF consent are kept out of the waterfall.
            provider.delegate?.onAdNotRequested(config)
            lastFailure = "${config.network} is skipped"
            loadNext()
            return
        }
        val result = AdBuilder().build(config)
        val ad = (result as? ActionResult.Success<*>)?.value as? Ad
        if (ad == null) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "No adapter for $config"))
            }
            provider.delegate?.onAdNotRequested(config)
            lastFailure = "No adapter for ${config.network}"
            loadNext()
            return
        }
        ad.setConfig(config)
        // Config and targeting are set before load, so the request carries them.
        provider.setTargetingInformation(ad)
        ad.setInteractionListener(object : Ad.Listener {
            override fun onAdLoaded(ad: Ad) {
                // Ignores callbacks that come after the cycle ended or from an ad that has been
                // replaced, so only the ad now loading can finish the cycle.
                if (isFinished || ad !== currentAd) return
                isFinished = true
                provider.stats.reportResponse(config)
                provider.delegate?.onAdResponse(config)
                // The listener is cleared before the ad is handed on, so the ad's later events no
                // longer reach this loader.
                ad.setInteractionListener(null)
                provider.delegate?.onAdLoaded(ad)
                provider.onLoaderFinished(this@AdLoader)
            }

            override fun onAdFailedToLoad(ad: Ad, reason: String?) {
                if (isFinished || ad !== currentAd) return
                lastFailure = reason ?: "Failed to load ${config.network}"
                currentAd = null
                ad.unload()
                loadNext()
            }
        })
        // Set before load, so a callback fired synchronously inside load still passes the identity
        // check.
        currentAd = ad
        provider.delegate?.onAdWillStartLoading(ad)
        provider.stats.reportRequest(config)
        provider.delegate?.onAdRequested(config)
        val size = config.bannerSize ?: provider.size
        // A false from load means the request did not start; the currentAd check prevents moving
        // on a second time when a synchronous failure callback has already done so.
        if (!ad.load(activity, config.adId, size, collapsiblePosition, waterfallId) && currentAd === ad) {
            lastFailure = "Failed to request ${config.network}"
            currentAd = null
            ad.unload()
            loadNext()
        }
    }
}
