/*
 * Tracks a banner cache size for one placement. The size is either fixed to a publisher-given
 * value or adapts between 1 and 5 from reported consumption results. In the adaptive case, the
 * size is read from shared preferences at construction and adjusted by updateScore. It is written
 * back whenever the app pauses or destroy is called, and only adaptive instances register as
 * lifecycle listeners. getSize returns whichever size applies.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.internal.module.LifecycleHelper
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper

internal class BannerCacheScoreHandler : LifecycleHelper.Listener {

    constructor(placementName: String, size: Int) {
        this.placementName = placementName
        sizeType = CacheSizeType.PublisherSet(size)
    }

    constructor(placementName: String) {
        this.placementName = placementName
        sizeType = CacheSizeType.InternalSet()
        currentSize = readSize(placementName)

        LifecycleHelper.addListener(this)
    }

    private val placementName: String

    /**
     * Only the size is persisted, so the score restarts at 0 with every new instance.
     */
    private var currentScore: Int = 0
    private var currentSize: Int = 1
    private val sizeType: CacheSizeType

    fun getSize(): Int {
        return when (val st = sizeType) {
            is CacheSizeType.InternalSet -> currentSize
            is CacheSizeType.PublisherSet -> st.size
        }
    }

    fun destroy() {
        // Only adaptive instances registered a listener and have a size worth saving, so fixed
        // ones have nothing to undo.
        if (sizeType !is CacheSizeType.InternalSet) return
        saveSize()
        LifecycleHelper.removeListener(this)
    }

    private fun readSize(placementName: String): Int {
        return SharedPreferencesHelper.read("$SHARED_PREFERENCES_PREFIX_SIZE$placementName", 1)
    }

    private fun saveSize() {
        SharedPreferencesHelper.write("$SHARED_PREFERENCES_PREFIX_SIZE$placementName", currentSize)
    }

    // Leftover cached banners raise the score (shrinking the cache), failures lower it (growing the cache).
    fun updateScore(result: BannerCacheConsumptionResult) {
        // A publisher-set size never changes, so scoring is skipped entirely.
        if (sizeType is CacheSizeType.PublisherSet) return
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this,
                    "Update cache score with: $result, current size: $currentSize")
            )
        }

        when (result) {
            is BannerCacheConsumptionResult.Success -> currentScore += result.sizeLeft
            is BannerCacheConsumptionResult.Failure -> currentScore -= 2
        }

        // Example: with score 3, a Success with sizeLeft 2 reaches 5, shrinking the size by one
        // and resetting the score.
        if (currentScore >= 5) {
            currentSize--
            currentScore = 0
        }

        // The bound is strict: three Failures take the score from 0 to -6 and grow the size, while
        // two only reach -4.
        if (currentScore < -5) {
            currentSize++
            currentScore = 0
        }

        // Keeps the size within 1..5 after every update, including a persisted value that was
        // outside that range.
        currentSize = currentSize.coerceIn(1, 5)
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(this,
                    "Cache score updated to $currentScore, size updated to: $currentSize")
            )
        }
    }

    sealed class BannerCacheConsumptionResult {
        data class Success(val sizeLeft: Int) : BannerCacheConsumptionResult()
        class Failure : BannerCacheConsumptionResult() {
            override fun toString(): String {
                return "Failure"
            }
        }
    }
    private sealed class CacheSizeType {
        class InternalSet : CacheSizeType()
        class PublisherSet(val size: Int) : CacheSizeType()
    }

    companion object {
        /**
         * Combined with the placement name, so each placement stores its own size.
         */
        private const val SHARED_PREFERENCES_PREFIX_SIZE = "aatkit_cacheSize_"
    }

    /**
     * Saving on pause keeps the adapted size if the app stops without destroy being called.
     */
    override fun onAppPaused() {
        saveSize()
    }
}
