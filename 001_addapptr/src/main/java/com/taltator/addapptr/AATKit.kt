/*
 * Facade for the whole SDK. init builds one AdController and stores it in adController; most calls
 * then forward to it or to PlacementBuilder. While adController is absent, those calls log an
 * error and do nothing or return null. destroy tears down placements before the controller and
 * clears adController, so init can run again. Network switches, child-directed flag, keyword and
 * content targeting, bidding values and envelope collection write to shared singletons directly,
 * so they do not need init.
 */
package com.taltator.addapptr

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.util.Pair
import com.taltator.addapptr.internal.AdController
import com.taltator.addapptr.internal.BannerCacheImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.InfeedBannerPlacementImplementation
import com.taltator.addapptr.internal.InfeedConfigsHandler
import com.taltator.addapptr.internal.InfeedPlacementData
import com.taltator.addapptr.internal.PlacementBuilder
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.ad.networkhelpers.DFPBiddingMapper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.LiveRampManager
import com.taltator.addapptr.internal.module.Logger

/**
 * The SDK's entry point: initialise it with a configuration, tell it the activity's lifecycle,
 * create placements and set the targeting, consent and debug options.
 */
object AATKit {

    /**
     * AdController reaches this through configuration.delegate: the first method on every rules
     * delivery, after all placements have them, and the second when the rules request names an
     * unknown bundle.
     */
    interface Delegate {
        /**
         * Rules arrived; fromTheServer is false for cached or initial rules.
         */
        fun aatkitObtainedAdRules(fromTheServer: Boolean)

        /**
         * The rules server does not know the app's bundle id.
         */
        fun aatkitUnknownBundleId()
    }

    /**
     * Told what a placement counted.
     */
    interface StatisticsListener {
        /**
         * Each method reports one counted event for the placement; the methods that take a network
         * also name the network the event came from.
         */
        fun countedAdSpace(placement: Placement)
        fun countedMediationCycle(placement: Placement)
        fun countedRequest(placement: Placement, network: AdNetwork)
        fun countedResponse(placement: Placement, network: AdNetwork)
        fun countedImpression(placement: Placement, network: AdNetwork)
        fun countedVimpression(placement: Placement, network: AdNetwork)
        fun countedNimpression(placement: Placement, network: AdNetwork)
        fun countedDirectDealImpression(placement: Placement, network: AdNetwork)
        fun countedClick(placement: Placement, network: AdNetwork)
    }

    enum class AdChoicesIconPosition {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * Null before init and after destroy; every forwarding call below checks it, so it doubles as
     * the initialised flag.
     */
    var adController: AdController? = null
        private set

    /**
     * The property's getter already takes the JVM name getAdController, so this function needs a
     * distinct one to compile.
     */
    @JvmName("adControllerOrNull")
    internal fun getAdController(): AdController? = adController

    @JvmStatic
    fun init(configuration: AATKitConfiguration) {
        // A second init is ignored with only a warning, and the new configuration is not applied;
        // use reconfigure, or destroy first.
        if (adController != null) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "AATKit is already initialized"))
            }
            return
        }
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "Initializing AATKit ${Version.FULL_NAME} with $configuration"))
        }
        // also runs init before the assignment, so if the controller's init throws, adController
        // stays null.
        adController = AdController(configuration.application, configuration).also { it.init() }
    }

    @JvmStatic
    fun isInitialized(): Boolean = adController != null

    /**
     * Destroys every placement and stops the SDK, ending its session (a CMP shown in it may be
     * shown again); init may be called again afterwards.
     */
    @JvmStatic
    fun destroy() {
        // Without a controller there is nothing to stop, so repeated destroy calls do nothing.
        val controller = adController ?: return
        // Placements go first while the controller still exists; the controller then stops the
        // rules download and hides the debug screen.
        PlacementBuilder.destroy()
        controller.destroy()
        // This flag is static in ConsentHelper and the controller's destroy does not touch it, so
        // it is reset here.
        ConsentHelper.consentStringUpdatedDuringSession = false
        adController = null
    }

    @JvmStatic
    fun getVersion(): String = Version.NAME

    @JvmStatic
    fun onActivityResume(activity: Activity) {
        // The elvis branch logs only when adController is null, because the controller call
        // otherwise returns Unit.
        adController?.onActivityResume(activity) ?: logNotInitialized()
    }

    @JvmStatic
    fun onActivityPause(activity: Activity) {
        adController?.onActivityPause(activity) ?: logNotInitialized()
    }

    @JvmStatic
    fun reconfigure(configuration: AATKitRuntimeConfiguration) {
        // Only geolocation and consent are re-read; every other configuration field keeps its
        // value from init.
        adController?.reconfigure(configuration) ?: logNotInitialized()
    }

    @JvmStatic
    fun createFullscreenPlacement(name: String): FullscreenPlacement? = whenInitialized { PlacementBuilder.createFullscreenPlacement(name) }

    @JvmStatic
    fun createRewardedVideoPlacement(name: String): RewardedVideoPlacement? = whenInitialized { PlacementBuilder.createRewardedVideoPlacement(name) }

    @JvmStatic
    fun createAppOpenAdPlacement(name: String): AppOpenAdPlacement? = whenInitialized { PlacementBuilder.createAppOpenAdPlacement(name) }

    @JvmStatic
    fun createStickyBannerPlacement(name: String, size: BannerPlacementSize): StickyBannerPlacement? =
        whenInitialized { PlacementBuilder.createStickyBannerPlacement(name, size) }

    @JvmStatic
    fun createMultiSizeBannerPlacement(name: String): MultiSizeBannerPlacement? = whenInitialized { PlacementBuilder.createMultiSizeBannerPlacement(name) }

    @JvmStatic
    fun createAutoLoadBannerPlacement(name: String, size: BannerPlacementSize): AutoLoadBannerPlacement? =
        whenInitialized { PlacementBuilder.createAutoLoadBannerPlacement(name, size) }

    @JvmStatic
    fun createAutoLoadMultiSizeBannerPlacement(name: String): AutoLoadMultiSizeBannerPlacement? =
        whenInitialized { PlacementBuilder.createAutoLoadMultiSizeBannerPlacement(name) }

    @JvmStatic
    fun createNativeAdPlacement(name: String, supportsMainImage: Boolean): NativeAdPlacement? =
        whenInitialized { PlacementBuilder.createNativeAdPlacement(name, supportsMainImage) }

    /**
     * An infeed placement takes any of the configuration's banner sizes.
     */
    @JvmStatic
    fun createInfeedBannerPlacement(name: String, configuration: BannerConfiguration?): InfeedBannerPlacement? =
        whenInitialized { PlacementBuilder.createInfeedBannerPlacement(name, configuration, InfeedPlacementData(InfeedConfigsHandler(), BannerSize.MultipleSizes, true)) }

    @JvmStatic
    fun createBannerCache(configuration: BannerCacheConfiguration): BannerCache? = whenInitialized { PlacementBuilder.createBannerCache(configuration) }

    /**
     * Internal route for creating a cache-bound infeed placement; like the public creators it
     * returns null before init, and the Pair also carries an Activity.
     */
    internal fun createBannerPlacementForCache(
        placementName: String,
        configuration: BannerConfiguration?,
        cache: BannerCacheImplementation,
        infeedPlacementData: InfeedPlacementData
    ): Pair<InfeedBannerPlacementImplementation?, Activity?>? =
        whenInitialized { PlacementBuilder.createBannerPlacementForCache(placementName, configuration, cache, infeedPlacementData) }

    /**
     * Server-side verification data for the rewarded placements created afterwards: the user id
     * and an optional custom string. A null userId clears it.
     */
    @JvmStatic
    @JvmOverloads
    fun setRewardedAdSSVInfo(userId: String?, customString: String? = null) {
        // Before init the value is dropped, not kept for a later init. A null userId stores null
        // and ignores customString.
        adController?.ssvInfo = userId?.let { RewardedAdSSVInfo(it, customString) }
    }

    @JvmStatic
    fun muteVideoAds(mute: Boolean) {
        // Goes through the controller's setter, which also pushes the flag to every fullscreen
        // placement that already exists; silently ignored before init.
        adController?.mutedVideoAds = mute
    }

    @JvmStatic
    fun setAdChoicesIconPosition(position: AdChoicesIconPosition?) {
        // Held by the controller and handed to placements through its getAdChoicesIconPosition;
        // silently ignored before init.
        adController?.selectedAdChoicesIconPosition = position
    }

    @JvmStatic
    fun enableDebugScreen() {
        // Passes true here, whereas the shake option applied at init passes false.
        adController?.debugScreenHelper?.enableDebugScreen(true) ?: logNotInitialized()
    }

    @JvmStatic
    fun disableDebugScreen() {
        adController?.debugScreenHelper?.disableDebugScreen() ?: logNotInitialized()
    }

    @JvmStatic
    fun configureDebugScreen(configuration: AATKitDebugScreenConfiguration) {
        adController?.debugScreenHelper?.configureDebugScreen(configuration) ?: logNotInitialized()
    }

    @JvmStatic
    fun getDebugInfo(): String = adController?.debugScreenHelper?.getDebugInfo() ?: ""

    /**
     * Network switches live in SupportedNetworks, not in the controller, so they take effect
     * before init, and the controller's destroy does not touch them.
     */
    @JvmStatic
    fun isNetworkEnabled(network: AdNetwork): Boolean = SupportedNetworks.isNetworkEnabled(network)

    @JvmStatic
    fun setNetworkEnabled(network: AdNetwork, enabled: Boolean) = SupportedNetworks.setNetworkEnabled(network, enabled)

    /**
     * AdLoader asks ChildNetworkStopList, for every config, whether to skip that config's network.
     */
    @JvmStatic
    fun setIsChildDirected(isChildDirected: Boolean) = ChildNetworkStopList.setIsChildDirected(isChildDirected)

    @JvmStatic
    fun addAdNetworkForKeywordTargeting(network: AdNetwork) {
        // The set is static in AdController's companion. Once it holds any network, keyword
        // targeting goes only to the networks listed in it.
        AdController.networkWhitelistForTargeting.add(network)
    }

    @JvmStatic
    fun removeAdNetworkForKeywordTargeting(network: AdNetwork) {
        // Removing the last network empties the set, which brings back targeting for every
        // network.
        AdController.networkWhitelistForTargeting.remove(network)
    }

    @JvmStatic
    fun setTargetingInfo(info: Map<String, List<String>>?) {
        // Replaces the whole map rather than merging it with earlier entries.
        GlobalTargetingInformation.keywordTargetingMap = info
    }

    @JvmStatic
    fun setContentTargetingUrl(url: String?) {
        GlobalTargetingInformation.contentTargetingUrl = url
    }

    @JvmStatic
    fun setUserTargeting(userTargeting: AATKitUserTargeting?) {
        GlobalTargetingInformation.userTargeting = userTargeting
    }

    @JvmStatic
    fun setDFPBiddingValues(values: List<DFPBiddingValue>) {
        // Replaces the previous list as a whole.
        DFPBiddingMapper.values = values
    }

    @JvmStatic
    fun setDFPBiddingTargetingKey(key: String) {
        DFPBiddingMapper.targetingKey = key
    }

    /**
     * Collects LiveRamp envelopes for the identifier under the LiveRamp placement id; the
     * envelopes reach the networks and the listener set with setLiveRampEnvelopeListener.
     */
    @JvmStatic
    @JvmOverloads
    fun startLiveRampEnvelopeCollection(placementId: Int, identifier: LiveRampIdentifier, origin: String? = null) =
        LiveRampManager.startCollection(placementId, identifier, origin)

    @JvmStatic
    fun stopLiveRampEnvelopeCollection(clearCache: Boolean) = LiveRampManager.stopCollection(clearCache)

    @JvmStatic
    fun setLiveRampPublisherProvidedEnvelope(envelope: String?, googleEnvelope: String?) =
        LiveRampManager.setPublisherProvidedEnvelope(envelope, googleEnvelope)

    @JvmStatic
    fun getLiveRampEnvelope(): LiveRampEnvelope? = LiveRampManager.getEnvelope()

    @JvmStatic
    fun setLiveRampEnvelopeListener(listener: LiveRampEnvelopeListener?) = LiveRampManager.setListener(listener)

    /**
     * True only when the consent set grants this SDK's use of personal data.
     */
    @JvmStatic
    fun isConsentOptIn(): Boolean = (ConsentHelper.configuration?.consent as? ConsentImplementation)?.consentStateForReporting ?: false

    /**
     * A screen at least 600 dp wide on its shorter side counts as a tablet.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun maximumBannerSizePortrait(context: Context): BannerPlacementSize = maximumBannerSize(context, Configuration.ORIENTATION_PORTRAIT)

    @JvmStatic
    fun maximumBannerSizeLandscape(context: Context): BannerPlacementSize = maximumBannerSize(context, Configuration.ORIENTATION_LANDSCAPE)

    /**
     * The widest banner that fits the screen's width in the given orientation.
     */
    private fun maximumBannerSize(context: Context, orientation: Int): BannerPlacementSize {
        val configuration = context.resources.configuration
        // Uses the shorter and longer sides, not the current orientation, so the result does not
        // depend on how the device is held. For example, 411x731 dp gives 411 in portrait and 731
        // in landscape, both under 768, so Banner320x53. 800x1280 dp reaches 768 either way and
        // gives Banner768x90.
        val short = minOf(configuration.screenWidthDp, configuration.screenHeightDp)
        val long = maxOf(configuration.screenWidthDp, configuration.screenHeightDp)
        val width = if (orientation == Configuration.ORIENTATION_LANDSCAPE) long else short
        return if (width >= BannerSize.Banner768x90.width) BannerPlacementSize.Banner768x90 else BannerPlacementSize.Banner320x53
    }

    /**
     * Inline, so create runs in the caller's frame; it is called only when a controller exists,
     * and a null from it passes through unchanged.
     */
    private inline fun <T> whenInitialized(create: () -> T?): T? {
        if (adController == null) {
            logNotInitialized()
            return null
        }
        return create()
    }

    /**
     * Logged only when ERROR is loggable; the callers then go on with their null result or no-op.
     */
    private fun logNotInitialized() {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.log(Log.ERROR, Logger.formatMessage(this, "AATKit is not initialized, call AATKit.init first"))
        }
    }
}
