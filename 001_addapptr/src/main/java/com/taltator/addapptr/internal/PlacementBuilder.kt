/*
 * Keeps one registry of ad placements keyed by name and builds them on request. Each public create
 * method first asks findAndLog about the name: an entry of the right type and size is returned as
 * it is, a type or size mismatch or an invalid name gives null after an error log, and only a name
 * that is not found leads to a new instance. New instances go through handlePlacementCreated,
 * which adds them to the list and pushes in the delegate's current settings, any config already
 * downloaded and the hosting activity. The delegate must be assigned before anything is built, and
 * destroy empties the registry.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.app.Application
import android.util.Log
import android.util.Pair
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AppOpenAdPlacement
import com.taltator.addapptr.AutoLoadBannerPlacement
import com.taltator.addapptr.AutoLoadMultiSizeBannerPlacement
import com.taltator.addapptr.BannerCache
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementSize
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.FullscreenPlacement
import com.taltator.addapptr.InfeedBannerPlacement
import com.taltator.addapptr.MultiSizeBannerPlacement
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.RewardedVideoPlacement
import com.taltator.addapptr.StickyBannerPlacement
import com.taltator.addapptr.internal.config.Config
import com.taltator.addapptr.internal.module.Logger
import java.util.regex.Pattern

internal object PlacementBuilder {
    /**
     * Source of the host state that this object reads when it builds placements. It is queried on
     * each use rather than cached, so a new placement gets the values current at its creation
     * time.
     */
    interface Delegate {
        /**
         * May return null; handlePlacementCreated then skips the onResume call, and
         * createBannerPlacementForCache pairs its placement with null.
         */
        fun getActivity(): Activity?
        fun getApplication(): Application
        fun getVideoAdsMuted(): Boolean
        fun getAdChoicesIconPosition(): AATKit.AdChoicesIconPosition?
        fun getRewardedAdSSVInfo(): RewardedAdSSVInfo?
        fun getLastDownloadedConfig(): Config?
    }

    /**
     * Names must match this whole pattern: one or more characters from the listed set, which
     * includes the ASCII letters a-z and A-Z. An empty name fails because of the "+".
     */
    private val PLACEMENT_NAME_PATTERN =
        Pattern.compile("[\\x{0020}\\x{0028}-\\x{0029}\\x{002D}-\\x{003A}\\x{005F}a-zA-Z]+")

    /**
     * Registry that every lookup searches by name with find, so if one name ever appears twice,
     * the first entry wins. Entries are added only by handlePlacementCreated and removed only by
     * destroy and destroyBannerCache.
     */
    val placements = mutableListOf<InternalPlacement>()
    /**
     * Must be assigned before any create call that builds a placement. Reading it unassigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var delegate: Delegate

    private val activity: Activity?
        get() = delegate.getActivity()

    private val application: Application
        get() = delegate.getApplication()

    /**
     * The three outcomes of a lookup. Found carries the existing placement, NotFound means the
     * name is free and valid, and Failure carries the message of the exception that stopped the
     * lookup, which may be null because Exception.message is nullable.
     */
    private sealed class FindPlacementStatus<out T> {
        data class Found<out T>(val placement: T) : FindPlacementStatus<T>()
        object NotFound : FindPlacementStatus<Nothing>()
        data class Failure(val error: String?) : FindPlacementStatus<Nothing>()
    }

    /**
     * Every check throws, and the single catch turns any exception into a logged Failure, so
     * callers never see an exception from a lookup. The reified T makes the is-check test the
     * caller's concrete type at run time.
     */
    private inline fun <reified T> findAndLog(
        name: String,
        size: BannerSize?
    ): FindPlacementStatus<T> {
        return try {
            val placement = placements.find { it.name == name }
            when {
                (placement != null) -> {
                    // The type is tested before the size. For example, a name already used by a
                    // sticky banner and requested through createAutoLoadBannerPlacement fails with
                    // "different type", even when the sizes match.
                    if (placement !is T) {
                        throw Exception("Placement name $name exists with different type")
                    }

                    // A null size skips this check, as in the native, app open, fullscreen,
                    // rewarded and banner cache lookups. A placement that is neither of the two
                    // matched types also passes without a size comparison.
                    if (size != null) {
                        when (placement) {
                            is AutoLoadBanner -> {
                                if (placement.size != size) {
                                    throw Exception("Placement name $name exists with different size")
                                }
                            }
                            is PlacementImplementation -> {
                                if (placement.size != size) {
                                    throw Exception("Placement name $name exists with different size")
                                }
                            }
                        }
                    }

                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(this, "Placement named $name already exists, returning it")
                        )
                    }
                    FindPlacementStatus.Found(placement)
                }
                else -> {
                    // Runs only for names not in the list. An invalid name throws here and so
                    // becomes a Failure instead of NotFound.
                    validatePlacementName(name)
                    FindPlacementStatus.NotFound
                }
            }
        } catch (error: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Error looking for placement $name"), error)
            }
            FindPlacementStatus.Failure(error.message)
        }
    }

    private inline fun <reified T> findPlacement(name: String, size: BannerSize?): T? {
        val placement = placements.find { it.name == name } ?: return null

        if (placement !is T) {
            throw Exception("Placement name $name exists with different type")
        }

        if (size != null) {
            when (placement) {
                is AutoLoadBanner -> {
                    if (placement.size != size) {
                        throw Exception("Placement name $name exists with different size")
                    }
                }
                is PlacementImplementation -> {
                    if (placement.size != size) {
                        throw Exception("Placement name $name exists with different size")
                    }
                }
            }
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this, "Placement named $name already exists, returning it")
            )
        }
        return placement
    }

    /**
     * Adds the placement to the list before configuring it. The list entry then exists even if one
     * of the later calls throws.
     */
    private fun handlePlacementCreated(placement: InternalPlacement) {
        placements.add(placement)
        // Rewarded placements receive the server-side verification info as it stands now. A later
        // change on the delegate does not reach placements created earlier through this path.
        if (placement is RewardedVideoPlacementImplementation) {
            placement.setRewardedAdSSVInfo(delegate.getRewardedAdSSVInfo())
        }
        // The when runs only its first matching branch, and only fullscreen or native placements
        // get a setting here. Other types fall through unchanged.
        when (placement) {
            is FullscreenPlacementImplementation -> placement.muteVideoAds(delegate.getVideoAdsMuted())
            is NativePlacementImplementation -> placement.setAdChoicesIconPosition(delegate.getAdChoicesIconPosition())
        }
        // When placement is created, the config data may already be downloaded. Simulate onConfigDownloaded event.
        val lastDownloadedConfig = delegate.getLastDownloadedConfig()
        // Config that arrived before this placement existed would otherwise never reach it. The
        // three calls replay the download sequence in order: the per-name entry (null if the map
        // has no key for this name), then the size-based distribution, then the finished signal.
        if (lastDownloadedConfig != null) {
            placement.onConfigDownloaded(lastDownloadedConfig.placementConfigs[placement.name])
            placement.distributeAdConfigsWithSize(lastDownloadedConfig)
            placement.configsFinishedDownloading()
        }
        // A placement created while an activity is showing is resumed at once, as if that
        // activity's resume had just happened.
        activity?.let { placement.onResume(it) } // Notify placement about hosting activity
    }

    /**
     * Destroys all placements stored in this object
     */
    fun destroy(){
        // Each placement is destroyed before the list is cleared, so later create calls start from
        // an empty list and build new instances. A copy is walked, as a cache removes itself on destroy.
        placements.toList().forEach { placement -> placement.destroy() }
        // After this, every create call with a previously used name builds a fresh instance
        // instead of returning the destroyed one.
        placements.clear()
    }

    /**
     * Destroys one placement and removes it from the Builder to make sure the removed placement won't be returned in the future
     */
    fun destroyBannerCache(cache: BannerCacheImplementation){
        // Removes the cache from the registry by equality. A cache that is not in the list leaves
        // it unchanged. Afterwards createBannerCache with the same name finds nothing and builds a
        // new cache.
        placements.remove(cache)
    }

    /**
     * Maps each entry to the banner placement used for reporting, and mapNotNull drops the nulls.
     * A cache with no bannerPlacement, an auto-load banner with no cache, and entries of any other
     * type are left out. Because when takes the first matching branch, a type that matches several
     * branches is handled by the earliest one.
     */
    fun getReportablePlacements(): List<PlacementImplementation> = placements.mapNotNull {
        when (it) {
            is BannerCacheImplementation -> {
                it.bannerPlacement
            }
            is AutoLoadBanner -> it.bannerCache?.bannerPlacement
            is PlacementImplementation -> it
            else -> null
        }
    }

    /**
     * The requested size comes from infeedPlacementData, so an existing infeed placement with the
     * same name but a different size yields null.
     */
    fun createInfeedBannerPlacement(
        name: String,
        configuration: BannerConfiguration?,
        infeedPlacementData: InfeedPlacementData
    ): InfeedBannerPlacement? {
        // The pattern below repeats in each create method. Found returns the existing instance and
        // ignores the new arguments (here configuration), Failure returns null, and NotFound
        // builds and registers a new instance.
        return when (val status = findAndLog<InfeedBannerPlacementImplementation>(
            name,
            infeedPlacementData.size
        )) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(
                            this,
                            "Creating new infeed banner placement with name: $name and configuration: $configuration"
                        )
                    )
                }
                val placement = InfeedBannerPlacementImplementation(name, application.applicationContext, configuration, infeedPlacementData)
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    fun createStickyBannerPlacement(
        name: String,
        size: BannerPlacementSize
    ): StickyBannerPlacement? {
        // The check compares size.placementSize, the same value the new instance is built with.
        return when (val status = findAndLog<StickyBannerPlacementImplementation>(
            name,
            size.placementSize
        )) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(
                            this,
                            "Creating new placement with name: $name and size: ${size.placementSize}"
                        )
                    )
                }
                val placement = StickyBannerPlacementImplementation(
                    name,
                    size.placementSize,
                    application.applicationContext
                )
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    fun createAutoLoadMultiSizeBannerPlacement(name: String): AutoLoadMultiSizeBannerPlacement? {
        // The lookup type is the public AutoLoadMultiSizeBannerPlacement interface, so any
        // registered placement implementing it under this name is returned. The fixed
        // BannerSize.MultipleSizes is compared against the placement's size when it is one of the
        // two size-checked types.
        return when (val status = findAndLog<AutoLoadMultiSizeBannerPlacement>(
            name,
            BannerSize.MultipleSizes
        )) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(this, "Creating new AutoLoad placement with name: $name")
                    )
                }
                val placement = AutoLoadMultiSizeBannerPlacementImplementation(name)
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    fun createAutoLoadBannerPlacement(
        name: String,
        bannerPlacementSize: BannerPlacementSize
    ): AutoLoadBannerPlacement? {
        return when (val status = findAndLog<AutoLoadBannerPlacementImplementation>(
            name,
            bannerPlacementSize.placementSize
        )) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(this, "Creating new AutoLoad placement with name: $name")
                    )
                }
                val placement = AutoLoadBannerPlacementImplementation(
                    name,
                    bannerPlacementSize.placementSize,
                    application.applicationContext
                )
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    fun createNativeAdPlacement(
        name: String,
        supportsMainImage: Boolean
    ): NativeAdPlacement? {
        // There is no size check, so only the type decides. A second call with a different
        // supportsMainImage returns the first instance unchanged.
        return when (val status = findAndLog<NativePlacementImplementation>(name, null)) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(
                            this,
                            "Creating new native ad placement with name: $name, supporting main images:$supportsMainImage"
                        )
                    )
                }
                val placement = NativePlacementImplementation(name, supportsMainImage)
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    // app open ad placement creation
    fun createAppOpenAdPlacement(name: String): AppOpenAdPlacement? {
        return when (val status = findAndLog<AppOpenAdPlacementImplementation>(name, null)) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(this, "Creating new AppOpenAd placement with name: $name")
                    )
                }
                val placement = AppOpenAdPlacementImplementation(name)
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    fun createFullscreenPlacement(name: String): FullscreenPlacement? {
        return when (val status = findAndLog<FullscreenPlacementImplementation>(name, null)) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(this, "Creating new fullscreen video placement with name: $name")
                    )
                }
                val placement = FullscreenPlacementImplementation(name)
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    fun createRewardedVideoPlacement(name: String): RewardedVideoPlacement? {
        return when (val status = findAndLog<RewardedVideoPlacementImplementation>(name, null)) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(this, "Creating new rewarded video placement with name: $name")
                    )
                }
                val placement = RewardedVideoPlacementImplementation(name)
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    fun createMultiSizeBannerPlacement(name: String): MultiSizeBannerPlacement? {
        // The size argument is the fixed BannerSize.MultipleSizes, so a same-named placement of
        // this type only passes if its size equals that value.
        return when (val status = findAndLog<MultiSizeBannerPlacementImplementation>(
            name,
            BannerSize.MultipleSizes
        )) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(
                            this,
                            "Creating new placement with name: $name and size: MultiSizeBanner"
                        )
                    )
                }
                val placement = MultiSizeBannerPlacementImplementation(
                    name,
                    application.applicationContext
                )
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    fun createBannerCache(configuration: BannerCacheConfiguration) : BannerCache? {
        // The cache is registered under configuration.placementName, so that name follows the same
        // validation and duplicate rules as the other placements.
        return when (val status = findAndLog<BannerCacheImplementation>(configuration.placementName, null)) {
            is FindPlacementStatus.NotFound -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(
                            this,
                            "Creating new banner cache placement with configuration: $configuration"
                        )
                    )
                }
                val placement = BannerCacheImplementation(
                    configuration
                )
                handlePlacementCreated(placement)
                placement
            }
            is FindPlacementStatus.Found -> {
                status.placement
            }
            is FindPlacementStatus.Failure -> null
        }
    }

    /**
     * The cache built here is not added to the list and does not pass through
     * handlePlacementCreated. The name is not validated, it gets no config replay, and it is not
     * seen by lookups, reporting or destroy.
     */
    fun createBannerCacheForAutoLoad(cacheConfiguration: BannerCacheConfiguration, infeedPlacementData: InfeedPlacementData, shouldUseFC: Boolean): BannerCacheImplementation {
        return BannerCacheImplementation(
            cacheConfiguration,
            infeedPlacementData,
            shouldUseFC
        )
    }

    /**
     * Builds a fresh placement on every call without a lookup or registration. The activity
     * returned alongside is whatever the delegate holds now and may be null.
     */
    fun createBannerPlacementForCache(placementName: String, configuration: BannerConfiguration?, cache: BannerCacheImplementation, infeedPlacementData: InfeedPlacementData): Pair<InfeedBannerPlacementImplementation?, Activity?> {
        val placement = InfeedBannerPlacementImplementation(placementName, application.applicationContext, configuration, infeedPlacementData)

        return Pair(placement, activity)
    }

    /**
     * The checks run in a fixed order: edge spaces, then the pattern, then duplicates. For
     * example, "" passes the first check (it neither starts nor ends with a space), fails the
     * pattern and throws "not a valid name".
     */
    private fun validatePlacementName(name: String) {
        if (!name.startsWith(" ") && !name.endsWith(" ")) {
            val matcher = PLACEMENT_NAME_PATTERN.matcher(name)
            if (matcher.matches()) {
                // When called from findAndLog, the name was already not found, so this loop only
                // matters if the list changed in between or if another caller uses this method.
                placements.forEach {
                    if (it.name == name) {
                        throw Exception("Placement with name $name already exists!")
                    }
                }
            } else {
                throw Exception("Name: \"$name\" is not a valid name for placement.")
            }
        } else {
            throw Exception("Placement name cannot start nor end with space.")
        }
    }
}
