/*
 * Merges several ad configs into one auction config whose percentage is the sum of theirs. Each
 * added config is stored twice: the raw config goes in originalAdConfigs, and an RtaSubAdConfig
 * built from it and this combined instance goes in adConfigList, which is re-sorted after every
 * addition. copy rebuilds from the raw list. equals and hashCode extend the parent's with the
 * sorted sub-config list.
 */
package com.taltator.addapptr.internal

import androidx.annotation.RestrictTo
import com.taltator.addapptr.MediationType
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import java.util.Collections

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class CombinedRtaAdConfig(priority: Int) : AbstractAdConfig(priority, MediationType.AUCTION) {
    companion object {
        /**
         * Orders by network ascending, then higher percentage first, then higher rtaPriceFactor
         * first, then adId ascending, then direct deals first; for example two configs on the same
         * network at 30 and 50 percent sort as 50, 30.
         */
        private val AdConfigComparator = Comparator { lhs: AdConfig, rhs: AdConfig ->

            val networkComp = lhs.network.compareTo(rhs.network)
            if (networkComp != 0) {
                return@Comparator networkComp
            }
            if (lhs.percentage != rhs.percentage) {
                return@Comparator if (lhs.percentage > rhs.percentage) -1 else 1
            }
            if (lhs.rtaPriceFactor != rhs.rtaPriceFactor) {
                return@Comparator if (lhs.rtaPriceFactor > rhs.rtaPriceFactor) -1 else 1
            }
            val adIdComp = lhs.adId.compareTo(rhs.adId)
            if (adIdComp != 0) {
                return@Comparator adIdComp
            }
            // A direct deal on the right returns 1, placing the left non-direct one after it.
            if (lhs.isDirectDeal == rhs.isDirectDeal) {
                0
            } else if (rhs.isDirectDeal) 1 else -1
        }
    }

    private val adConfigList = ArrayList<AdConfig>()
    private var originalAdConfigs: MutableList<AdConfig> = ArrayList<AdConfig>()
    override var percentage = 0
        private set

    fun addConfig(config: AdConfig) {
        originalAdConfigs.add(config)
        adConfigList.add(RtaSubAdConfig(config, this))
        // Percentages accumulate, so adding configs at 20 and 30 yields 50.
        percentage = percentage + config.percentage
        // The whole list is re-sorted on each add, keeping adConfigs ordered at all times.
        Collections.sort(adConfigList, AdConfigComparator)
    }

    /**
     * Exposes the sorted sub-configs, not the raw configs passed to addConfig.
     */
    val adConfigs: List<AdConfig> get() = adConfigList

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        val that = other as CombinedRtaAdConfig
        return adConfigs == that.adConfigs
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + adConfigs.hashCode()
        return result
    }

    override fun copy(): CombinedRtaAdConfig {
        val combinedConfig = CombinedRtaAdConfig(priority)
        // Replaying the raw configs through addConfig makes the new sub-configs refer to the new
        // combined instance and rebuilds the percentage sum.
        originalAdConfigs.forEach { combinedConfig.addConfig(it) }
        combinedConfig.lastTryTimestamp = lastTryTimestamp
        return combinedConfig
    }
}
