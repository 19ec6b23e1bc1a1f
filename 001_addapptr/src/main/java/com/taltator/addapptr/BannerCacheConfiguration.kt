package com.taltator.addapptr

import android.util.Log
import com.taltator.addapptr.internal.BannerCacheScoreHandler
import com.taltator.addapptr.internal.module.Logger

/**
 * `BannerCacheConfiguration` is used together with [BannerCache.initialize] as a way to create cache manager with specific
 * parameters.
 *
 * Instances of [BannerCache] are initialized during instances of [PlacementSize.Large] in case `BannerCacheConfiguration` instances
 * have been passed to [AATKitConfiguration.bannerCacheConfigurations].
 */
class BannerCacheConfiguration {

    /**
     * Returns the placement name for which we want to create cache with passed size.
     *
     */
    val placementName: String

    /**
     * Backs the public size. The internal copying constructor shares this handler instead of
     * copying it.
     */
    internal val sizeHandler: BannerCacheScoreHandler

    /**
     * Returns the maximum amount of cached ads for given size that should be kept.
     *
     */
    val size: Int
        get() = sizeHandler.getSize()

    /**
     * Optional delegate for cache status notifications. In case none is passed, while automatic impression tracking will
     * still work, it won't be possible to receive [BannerCache.CacheDelegate.didRegisterImpression] /
     * [BannerCache.CacheDelegate.didCompleteVideo] callbacks. Notifications about status of (re)loading will be handy
     * for questioning cache as it might not be fully loaded. Default value is `null`.
     */
    var delegate: BannerCache.CacheDelegate? = null

    /**
     * As the cache will create empty slots by default, we can set this property to `true` to force
     * the cache to load extra banners right away.
     *
     * Setting this to true will cause the cache to load more banners than it's size in case there will be no ads for
     * current player location.
     *
     */
    private var shouldCacheAdditionalAdAtStart = false

    /**
     * Optional [BannerRequest] instance that can be used to specify request configuration to be used with all retrieval
     * calls. Default value is an empty `BannerRequest` without delegate.
     */
    var requestConfiguration: BannerRequest? = BannerRequest(null)

    /**
     * Delay in seconds between requests for banner if last request failed. Default value is 10.
     *
     * Note: AATKit internally has its min delay set for requests that cannot be reduced.
     */
    var retryInterval = 10

    /**
     * Minimum delay (in miliseconds) between consequent single ad usages (like `HasAd` - followed by `PresentAd`) and
     * other operations.
     *
     * Default value is 1000 ms.
     */
    var minDelayMillis = 1000
        /**
         * Writable only inside this class, through setMinimumDelay or the copying constructor.
         */
        private set

    /**
     * Creates `BannerCacheConfiguration` instance with given dedicated size for given placement. Maximum size that can be
     * set is set to 5.
     *
     * @param size Desired size of the cache.
     * @param placementName Dedicated name of the placement for which we want the cache to be created.
     */
    constructor(placementName: String, size: Int) {
        // Logs the size as requested, before any clamping below.
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Creating banner cache configuration with fixed size: $size for placement: $placementName"))
        }
        var actualSize = size
        this.placementName = placementName
        // Clamps the requested size into 1..MAX_CACHE_SIZE before the handler is built, so the
        // handler never receives an out-of-range value: 0 or -3 becomes 1, and 8 becomes 5.
        // Out-of-range input is logged, not rejected.
        if (actualSize <= 0) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Cache size cannot be lower than 1! Size = 1 will be used."))
            }
            actualSize = 1
        } else if (actualSize > MAX_CACHE_SIZE) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Cache size cannot be greater than $MAX_CACHE_SIZE. Size = $MAX_CACHE_SIZE will be used."))
            }
            actualSize = MAX_CACHE_SIZE
        }
        this.sizeHandler = BannerCacheScoreHandler(placementName, actualSize)
    }

    /**
     * Creates `BannerCacheConfiguration` instance without fixed size for given placement. It will allow for loading
     * multiple instances of the ad.
     *
     * @param placementName Dedicated name of the placement for which we want the cache to be created.
     */
    constructor(placementName: String) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Creating banner cache configuration without fixed size for placement: $placementName"))
        }
        this.placementName = placementName
        // No size is given to the handler here, so none of the clamping from the sized constructor
        // applies.
        this.sizeHandler = BannerCacheScoreHandler(placementName)
    }

    /**
     * Copies settings for internal use. The size handler, request configuration and delegate are
     * shared by reference, so changes made to one of them show through both configurations.
     */
    internal constructor(configuration: BannerCacheConfiguration) {
        this.placementName = configuration.placementName
        this.sizeHandler = configuration.sizeHandler
        this.delegate = configuration.delegate
        this.shouldCacheAdditionalAdAtStart = configuration.shouldCacheAdditionalAdAtStart
        this.requestConfiguration = configuration.requestConfiguration
        this.minDelayMillis = configuration.minDelayMillis
        this.retryInterval = configuration.retryInterval
    }

    override fun toString(): String {
        return "BannerCacheConfiguration{" +
            "placementName=\'" + placementName + '\'' +
            ", size=" + size +
            ", delegate=" + delegate +
            ", shouldCacheAdditionalAdAtStart=" + shouldCacheAdditionalAdAtStart +
            ", requestConfiguration=" + requestConfiguration +
            ", minDelayMillis=" + minDelayMillis +
            ", retryInterval=" + retryInterval +
            '}'
    }

    fun setShouldCacheAdditionalAdAtStart(shouldCacheAdditionalAdAtStart: Boolean) {
        this.shouldCacheAdditionalAdAtStart = shouldCacheAdditionalAdAtStart
    }

    fun setMinimumDelay(minDelay: Int) {
        // Takes whole seconds while the property holds milliseconds: passing 2 stores 2000. Values
        // set here are therefore always multiples of 1000.
        this.minDelayMillis = minDelay * 1000 // seconds to milliseconds
    }

    /**
     * Read accessor paired with setShouldCacheAdditionalAdAtStart, since the backing property
     * itself stays private.
     */
    fun shouldCacheAdditionalAdAtStart() = shouldCacheAdditionalAdAtStart

    companion object {
        /**
         * Max cache size that can be configured.
         */
        private const val MAX_CACHE_SIZE = 5
    }
}
