/*
 * Banner cache delegate extended with load-success and load-failure callbacks for internal use.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerCache

internal interface BannerCacheInternalDelegate : BannerCache.CacheDelegate{
    fun bannerAdLoaded()

    fun bannerAdFailedToLoad()
}
