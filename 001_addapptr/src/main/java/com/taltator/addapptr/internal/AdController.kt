/*
 * Central state behind the AATKit facade, created by AATKit.init and registered as
 * PlacementBuilder's delegate. init hands the configuration to the static helpers and starts the
 * rules download once the advertising id is known; every rules delivery is then pushed to each
 * placement. Activity resume and pause fan out to all placements, and each pause also queues a
 * background report. Settings such as mute state, icon position and verification data are held
 * here and read by placements through the delegate getters.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.app.Application
import android.util.Log
import android.net.Uri
import androidx.annotation.RestrictTo
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.internal.ad.networkhelpers.AmazonHBPriceMapping
import com.taltator.addapptr.internal.config.Config
import com.taltator.addapptr.internal.config.ConfigDownloader
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.DebugOptionConfigsHelper
import com.taltator.addapptr.internal.module.InitialInstallManager
import com.taltator.addapptr.internal.module.LifecycleHelper
import com.taltator.addapptr.internal.module.LiveRampManager
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ManagedConsentManager
import com.taltator.addapptr.internal.module.PPIDManager
import com.taltator.addapptr.internal.module.ServerLogger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import com.taltator.addapptr.internal.module.TCF2NetworkStopList
import com.taltator.addapptr.internal.module.debugscreen.DebugScreenHelper
import java.lang.ref.WeakReference

/**
 * The SDK's controller: holds the application and the current activity, downloads the rules and
 * hands them to the placements that PlacementBuilder creates.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AdController(private val application: Application, val configuration: AATKitConfiguration) :
    PlacementBuilder.Delegate, ConfigDownloader.Listener {

    /**
     * Static, so it outlives any controller instance and can be filled before init.
     */
    companion object {
        /**
         * Keyword targeting reaches only these networks; every network when it is empty.
         */
        val networkWhitelistForTargeting: MutableSet<AdNetwork> = mutableSetOf()
    }

    /**
     * Weak, so a paused or finished activity can be garbage-collected; getActivity returns null
     * once it is gone or before the first resume.
     */
    private var activityReference: WeakReference<Activity>? = null
    private var lastConfig: Config? = null
    /**
     * Reaches the fullscreen placements that exist; new ones get it when they are created.
     */
    var mutedVideoAds = false
        set(value) {
            field = value
            // Only FullscreenPlacementImplementation instances receive the change; the filter
            // skips every other kind of placement.
            PlacementBuilder.placements.filterIsInstance<FullscreenPlacementImplementation>().forEach { it.muteVideoAds(value) }
        }
    var selectedAdChoicesIconPosition: AATKit.AdChoicesIconPosition? = null
    var ssvInfo: RewardedAdSSVInfo? = null

    /**
     * Built with the controller but started only from init's advertising id callback; results come
     * back through onRulesObtained and onUnknownBundleId.
     */
    val configDownloader = ConfigDownloader(configuration.isShouldCacheRules, configuration.initialRules, this)

    /**
     * The delegate calls getActivity on every read, so the debug screen sees the most recently
     * resumed activity.
     */
    val debugScreenHelper = DebugScreenHelper(object : DebugScreenHelper.Delegate {
        override val activity: Activity?
            get() = getActivity()
        override val application: Application
            get() = this@AdController.application
    })

    /**
     * Shared preferences are set up ahead of every other helper, and PlacementBuilder gets this
     * delegate before the download is started, so before any rules can arrive.
     */
    fun init() {
        SharedPreferencesHelper.init(application)
        InitialInstallManager.init()
        AdRequestParams.init(application, configuration)
        LocationUtils.init(application, configuration.isUseGeoLocation)
        @Suppress("DEPRECATION")
        TCF2NetworkStopList.setRuleSkippingEnabled(configuration.isShouldSkipRules)
        AdNetworkConfigurationsHelper.adNetworkOptions = configuration.adNetworkOptions
        ConsentHelper.reconfigure(configuration, application)
        PPIDManager.automaticPpidEnabled = configuration.useAutomaticPPID
        LiveRampManager.init(application)
        AmazonHBPriceMapping.init(application)
        PlacementBuilder.delegate = this
        if (configuration.isUseDebugShake) {
            debugScreenHelper.enableDebugScreen(false)
        }
        // The rules are asked for once the advertising id is known, so the request can carry it.
        AdvertisingIdHelper.init(application, object : AdvertisingIdHelper.AdvertisingIdTaskListener {
            override fun onFinishedObtainingAdvertisingId() = configDownloader.start()
        })
    }

    fun reconfigure(runtimeConfiguration: AATKitAbstractConfiguration) {
        LocationUtils.init(application, runtimeConfiguration.isUseGeoLocation)
        ConsentHelper.reconfigure(runtimeConfiguration, application)
    }

    fun destroy() {
        configDownloader.stop()
        debugScreenHelper.disableDebugScreen()
        lastConfig = null
    }

    fun onActivityResume(activity: Activity) {
        // Stored before the placements are told, so anything they ask of getActivity returns this
        // activity.
        activityReference = WeakReference(activity)
        debugScreenHelper.onActivityResume(activity)
        debugScreenHelper.handleActivityResume()
        // toList iterates over a snapshot, so a placement created or destroyed inside onResume
        // does not disturb the loop.
        PlacementBuilder.placements.toList().forEach { it.onResume(activity) }
        LifecycleHelper.onActivityResume()
    }

    fun onActivityPause(activity: Activity) {
        PlacementBuilder.placements.toList().forEach { it.onPause() }
        debugScreenHelper.handleActivityPause()
        LifecycleHelper.onAppPaused()
        // Every pause queues a new report with the totals as they stand at that moment.
        enqueueReport()
    }

    /**
     * On each pause, ReportingWorker sends what the placements counted to the reporting endpoint:
     * the system property `aatkit.reportingUrl` when set, else the SDK's own address.
     */
    private fun enqueueReport() {
        // When set, the system property replaces the built-in address.
        val url = System.getProperty("aatkit.reportingUrl") ?: "https://reports.aatkit.invalid/report"
        val report = Uri.parse(url).buildUpon()
        // Starts from the same parameters the rules request uses, including the alternative bundle
        // id setting.
        AdRequestParams.rulesRequestParameters(configuration.isShouldReportUsingAlternativeBundleId).forEach { (key, value) -> report.appendQueryParameter(key, value) }
        report.appendQueryParameter("consent", ConsentHelper.consentValueForReporting)
        // One parameter per placement. For example, a placement named Home with 3 impressions adds
        // impressions_Home=3, and two placements sharing a name add the key twice.
        PlacementBuilder.placements.filterIsInstance<PlacementImplementation>().forEach {
            report.appendQueryParameter("impressions_" + it.name, it.stats.totalImpressionsCount.toString())
        }
        val input = Data.Builder().putString("urlString", report.build().toString()).build()
        // This is not unique work, so reports from several pauses may be pending at once.
        WorkManager.getInstance(application).enqueue(OneTimeWorkRequest.Builder(ReportingWorker::class.java).setInputData(input).build())
    }

    override fun getActivity(): Activity? = activityReference?.get()

    override fun getApplication(): Application = application

    override fun getVideoAdsMuted(): Boolean = mutedVideoAds

    override fun getAdChoicesIconPosition(): AATKit.AdChoicesIconPosition? = selectedAdChoicesIconPosition

    override fun getRewardedAdSSVInfo(): RewardedAdSSVInfo? = ssvInfo

    override fun getLastDownloadedConfig(): Config? = lastConfig

    /**
     * Each placement gets its settings, then its ad configs, then may start loading.
     */
    override fun onRulesObtained(config: Config, options: Map<String, String>, fromTheServer: Boolean) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Obtained rules (from the server: $fromTheServer): ${config.adConfigs.size} ad configs"))
        }
        // Saved before the placements are updated, so a placement that calls
        // getLastDownloadedConfig during the loop already sees the new rules.
        lastConfig = config
        DebugOptionConfigsHelper.onObtainedOptions(options, getActivity(), debugScreenHelper)
        // Applied only when the option is present: exactly Yes means consent is required, and any
        // other value means it is not.
        options["CONSENTREQUIRED"]?.let { ManagedConsentManager.onServerConsentRequirement(it == "Yes") }
        // Runs on every delivery: without LOGLOAD the logger gets an empty event set, so a later
        // rules update can turn logging off again.
        options["LOGLOAD"].let { ServerLogger.configure(if (it != null) setOf(ServerLogger.Event.LOGLOAD) else emptySet(), it) }
        // Each placement gets its own placement config first (null when the rules lack its name),
        // then the ad configs, then the finished signal.
        PlacementBuilder.placements.toList().forEach { placement ->
            placement.onConfigDownloaded(config.placementConfigs[placement.name])
            placement.distributeAdConfigsWithSize(config)
            placement.configsFinishedDownloading()
        }
        configuration.delegate?.aatkitObtainedAdRules(fromTheServer)
    }

    override fun onUnknownBundleId() {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.log(Log.ERROR, Logger.formatMessage(this, "The rules server does not know this app's bundle id"))
        }
        configuration.delegate?.aatkitUnknownBundleId()
    }
}
