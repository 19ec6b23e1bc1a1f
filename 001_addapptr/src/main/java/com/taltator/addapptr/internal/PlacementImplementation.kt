/*
 * Holds what every config-owning placement shares: the rules fill configs through
 * distributeAdConfigsWithSize, and placement settings reach applyPlacementConfig through
 * onConfigDownloaded. Subclasses load through providers from createTargetingProvider and wrap
 * their delegates with statisticsDelegate. handleAdLoad gives each loaded ad a LoadedAdListener,
 * which turns its events into PlacementStats counts, creative history, statistics-listener calls
 * and impression reports. The hosting activity is held weakly and marked resumed or paused by the
 * lifecycle calls.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitImpression
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.config.Config
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.LimitedQueue
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.TargetingInformation
import java.lang.ref.WeakReference

/**
 * Base of the placements that own their ad configs (banners, infeed, native, fullscreen): takes
 * the rules' entries meant for it, counts statistics and impressions of its ads, and follows the
 * hosting activity.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class PlacementImplementation(final override val name: String, open val size: BannerSize?) : InternalPlacement, Placement {

    abstract val adType: AdType

    val realName: String
        get() = name

    val reportingName: String
        get() = name

    /**
     * Rules entries that name no placement apply to this one too.
     */
    open val isAcceptsGeneralRules: Boolean = true

    /**
     * Shared with every provider this placement creates, so they all count into the same
     * statistics.
     */
    val stats = PlacementStats()
    internal val configs = ArrayList<AbstractAdConfig>()
    override var statisticsListener: AATKit.StatisticsListener? = null
    open var impressionListener: ImpressionListener? = null

    /**
     * The app's listener that hears a shown ad cover the app and uncover it again.
     */
    protected open val displayListener: AdDisplayListener?
        get() = null

    val initialDelay: Long = 0L
    var remainingTimeBeforeStartLoading: Long = 0L
        protected set
    var isAdQualityActive: Boolean = false
        protected set
    var lastShownAd: String? = null
        protected set

    /**
     * Created with a limit of 0, so no history is kept until enableCreativeHistory sets a positive
     * size.
     */
    val placementHistory = LimitedQueue<PlacementHistoryInfo>(0)

    /**
     * Whether the rules have arrived; until then a placement without configs waits for them.
     */
    protected var rulesArrived = false
        private set

    /**
     * Weak, so the placement does not keep a finished activity in memory.
     */
    private var activityReference: WeakReference<Activity>? = null
    private var activityResumed = false

    val activity: Activity?
        get() = activityReference?.get()

    override fun isActivityResumed(): Boolean = activityResumed

    override fun onResume(activity: Activity) {
        activityReference = WeakReference(activity)
        activityResumed = true
    }

    override fun onPause() {
        activityResumed = false
    }

    override fun destroy() {
        // Only the resumed flag is cleared; the activity reference stays until it is collected or
        // replaced.
        activityResumed = false
    }

    /**
     * Auction entries of one priority are combined into one entry that loads the best of them.
     */
    fun addConfig(config: AdConfig) {
        // Example: auction entries of priorities 5, 5 and 3 become two combined entries, each
        // placed in configs where the first entry of its priority arrived; other entries are added
        // one by one in the order given.
        if (config.isRtaRule()) {
            val combined = configs.filterIsInstance<CombinedRtaAdConfig>().firstOrNull { it.priority == config.priority }
                ?: CombinedRtaAdConfig(config.priority).also { configs.add(it) }
            combined.addConfig(config)
        } else {
            configs.add(config)
        }
    }

    override fun distributeAdConfigsWithSize(config: Config) {
        // Marked before the configs are rebuilt; clearing first means each new set of rules
        // replaces the old configs instead of adding to them.
        rulesArrived = true
        configs.clear()
        // A copy of the rules' list is passed, so the filter works on its own list.
        PlacementGeneralConfigsHandler.filterAdConfigs(this, ArrayList(config.adConfigs))
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Placement $name got ${configs.size} ad configs"))
        }
    }

    override fun onConfigDownloaded(configs: List<PlacementConfig>?) {
        applyPlacementConfig(PlacementConfigPicker.selectPlacementConfig(configs, name))
    }

    open fun applyPlacementConfig(placementConfig: PlacementConfig?) {}

    override fun configsFinishedDownloading() {}

    /**
     * Keeps the last [size] shown creatives; 0 turns the history off.
     */
    fun enableCreativeHistory(size: Int) {
        placementHistory.limit = size
        // Trimming right after the limit changes applies a lowered limit to entries already held.
        placementHistory.trim()
    }

    /**
     * Null rather than an empty array while history is off.
     */
    fun getCreativeHistory(): Array<PlacementHistoryInfo>? =
        if (placementHistory.limit > 0) placementHistory.toTypedArray() else null

    private fun addCreativeHistory(info: PlacementHistoryInfo) {
        if (placementHistory.limit > 0) placementHistory.add(info)
    }

    /**
     * A loaded ad reports its events to this placement from now on.
     */
    fun handleAdLoad(ad: Ad) {
        ad.setInteractionListener(LoadedAdListener())
    }

    private var collapsibleBannerLoader: AdCollapsableBannerLoader? = null

    /**
     * A collapsible banner is asked for at most once per the options' minimum delay.
     */
    protected fun collapsiblePosition(options: CollapsibleBannerOptions?): CollapsibleBannerOptions.CollapsiblePosition? {
        // The loader is kept while the options stay equal; other options start a fresh loader, and
        // with it a fresh delay.
        val loader = collapsibleBannerLoader?.takeIf { it.options == options }
            ?: AdCollapsableBannerLoader(options).also { collapsibleBannerLoader = it }
        // The request is recorded only when one is allowed, so a refused call does not push the
        // next chance further out.
        if (!loader.canLoadCollapsibleBanner()) return null
        loader.didRequestCollapsibleBanner()
        return loader.position
    }

    /**
     * A provider whose ads get this placement's own targeting, with the global targeting under it.
     */
    internal fun createTargetingProvider(size: BannerSize?, isAppOpen: Boolean, targeting: () -> TargetingInformation) =
        object : AdProvider(adType, size, stats, name, true, isAppOpen) {
            override fun setTargetingInformation(ad: Ad) {
                // The targeting lambda runs for every ad, so each ad gets the placement's
                // targeting as it stands when that ad is set up.
                ad.setTargetingInformation(PlacementTargetingInformationManager(targeting()).extractTargetingInfo(ad, useGlobalTargeting))
            }
        }

    fun reportAdSpace() {
        statisticsListener?.countedAdSpace(this)
    }

    /**
     * Counts the waterfall's requests and responses to the statistics listener.
     */
    internal fun statisticsDelegate(next: AdLoader.Delegate): AdLoader.Delegate = object : AdLoader.Delegate by next {
        // Every other callback goes straight to next through delegation; only plain AdConfig
        // entries are counted, so combined auction entries are not, and next hears the call either
        // way.
        override fun onAdRequested(config: AbstractAdConfig) {
            (config as? AdConfig)?.let { statisticsListener?.countedRequest(this@PlacementImplementation, it.network) }
            next.onAdRequested(config)
        }

        override fun onAdResponse(config: AbstractAdConfig) {
            (config as? AdConfig)?.let { statisticsListener?.countedResponse(this@PlacementImplementation, it.network) }
            next.onAdResponse(config)
        }
    }

    /**
     * The events of a loaded ad, counted and reported; subclasses add their own handling.
     */
    internal open inner class LoadedAdListener : Ad.Listener {
        override fun onAdShown(ad: Ad) {
            // A config the ad names for reporting is counted in place of the one it was loaded
            // with.
            val config = ad.getConfigForReporting() ?: ad.config
            lastShownAd = config.network.name
            // Banners are left out of the shown-ad history here; onCreativeHistory can still add
            // entries for any ad.
            if (ad !is BannerAd) {
                addCreativeHistory(PlacementHistoryInfo(config.network.name, config.adId, System.currentTimeMillis(), null, ad.additionalInfo))
            }
            stats.reportImpression(config)
            statisticsListener?.countedImpression(this@PlacementImplementation, config.network)
            if (config.isDirectDeal) {
                statisticsListener?.countedDirectDealImpression(this@PlacementImplementation, config.network)
            }
            // Networks without precise impressions report here, with the ad's own price marked
            // ESTIMATED; the others report in onNetworkImpression instead.
            if (!config.network.supportsPreciseImpression() && config.network.shouldReportILRD()) {
                val price = ad.price?.let { PriceInfo(it.value, it.currency, PriceInfo.PrecisionType.ESTIMATED) }
                reportImpression(ad, config, price)
            }
        }

        override fun onViewableImpression(ad: Ad) {
            statisticsListener?.countedVimpression(this@PlacementImplementation, ad.config.network)
        }

        override fun onNetworkImpression(ad: Ad, impression: AATKitNetworkImpression) {
            val config = ad.getConfigForReporting() ?: ad.config
            statisticsListener?.countedNimpression(this@PlacementImplementation, config.network)
            if (config.network.shouldReportILRD()) {
                // The currency code is matched against Currency names; a code that matches no name
                // gives UNKNOWN.
                val currency = PriceInfo.Currency.values().firstOrNull { it.name == impression.currencyCode } ?: PriceInfo.Currency.UNKNOWN
                reportImpression(ad, config, PriceInfo(impression.value, currency, impression.precisionType))
            }
        }

        override fun onCreativeHistory(ad: Ad, info: PlacementHistoryInfo) = addCreativeHistory(info)

        override fun onPauseForAd(ad: Ad) {
            displayListener?.onPauseForAd(this@PlacementImplementation)
        }

        override fun onResumeAfterAd(ad: Ad) {
            displayListener?.onResumeAfterAd(this@PlacementImplementation)
        }

        override fun onAdClicked(ad: Ad) {
            statisticsListener?.countedClick(this@PlacementImplementation, ad.config.network)
        }
    }

    private fun reportImpression(ad: Ad, config: AdConfig, price: PriceInfo?) {
        // Written as width x height, e.g. 320 and 50 give "320x50"; null when the config has no
        // banner size.
        val bannerSize = config.bannerSize?.let { "${it.width}x${it.height}" }
        impressionListener?.didCountImpression(this, AATKitImpression(bannerSize, config.network, config.adId, config.isDirectDeal, price))
    }
}
