/*
 * Declares a cache of banner layouts: callers take banners with consume, change the request setup
 * with updateRequestConfiguration and release the cache with destroy, while nested delegates get
 * status callbacks.
 */
package com.taltator.addapptr

import com.taltator.addapptr.internal.module.PlacementHistoryInfo

interface BannerCache {
    var impressionListener: ImpressionListener?
    var statisticsListener: AATKit.StatisticsListener?
    var collapsibleBannerOptions: CollapsibleBannerOptions?
    var cacheStatusDelegate: CacheStatusDelegate?
    fun updateRequestConfiguration(requestConfiguration: BannerRequest?, shouldRefresh: Boolean)
    /**
     * Both consume overloads return a nullable layout, so callers must handle the case where no
     * banner is returned.
     */
    fun consume(): BannerPlacementLayout?
    fun consume(force: Boolean): BannerPlacementLayout?
    fun destroy()
    fun enableCreativeHistory(size: Int)
    fun getCreativeHistory(): Array<PlacementHistoryInfo>?

    interface CacheStatusDelegate {
        fun cacheIsEmpty()
        fun cacheIsNoLongerEmpty()
    }

    interface CacheDelegate {
        fun firstBannerLoaded()
    }
}
