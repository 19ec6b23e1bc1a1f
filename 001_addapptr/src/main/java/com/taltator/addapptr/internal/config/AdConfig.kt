/*
 * Holds one waterfall entry and defines how entries are copied and compared. Priority and
 * mediation type live in AbstractAdConfig, and equals and hashCode build on that class's versions.
 * supportedPlacementSizes decides which banner placements the entry may fill.
 */
package com.taltator.addapptr.internal.config

import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.MediationType

/**
 * One waterfall entry of the rules: which network serves which ad type for a placement, under
 * which key, priority and share.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
open class AdConfig(
    val size: AdType,
    var network: AdNetwork,
    var adId: String,
    priority: Int,
    override val percentage: Int,
    val placementName: String?,
    val bannerSize: BannerSize?,
    mediationType: MediationType,
    val rtaPriceFactor: Double,
    val isDirectDeal: Boolean,
    var extraInfo: String?,
    val isCollective: Boolean,
    val isInitial: Boolean
) : AbstractAdConfig(priority, mediationType) {

    /**
     * The banner sizes this entry can fill: its own size (which a multi-size placement takes too),
     * or every size for a collective entry.
     */
    val supportedPlacementSizes: Collection<BannerSize>
        get() = when {
            // For example, a null bannerSize or MultipleSizes yields every BannerSize; any other
            // size X yields [X, MultipleSizes].
            bannerSize == null || bannerSize == BannerSize.MultipleSizes -> BannerSize.values().toList()
            else -> listOf(bannerSize, BannerSize.MultipleSizes)
        }

    /**
     * The copy keeps lastTryTimestamp too, so it is not treated as untried.
     */
    override fun copy(): AdConfig {
        val copy = AdConfig(size, network, adId, priority, percentage, placementName, bannerSize, mediationType,
            rtaPriceFactor, isDirectDeal, extraInfo, isCollective, isInitial)
        copy.lastTryTimestamp = lastTryTimestamp
        return copy
    }

    override fun equals(other: Any?): Boolean {
        // The cast below relies on super.equals having returned false for anything that is not an
        // AdConfig.
        if (!super.equals(other)) return false
        other as AdConfig
        // Percentage, rtaPriceFactor, extraInfo, isCollective and isInitial play no part in this
        // override, so entries that differ only in those compare equal.
        return size == other.size && network == other.network && adId == other.adId &&
            placementName == other.placementName && bannerSize == other.bannerSize && isDirectDeal == other.isDirectDeal
    }

    /**
     * Only network and adId are mixed in beyond the base hash, and both are compared by equals, so
     * equal entries share a hash, e.g. 31 * (31 * base + networkHash) + adIdHash.
     */
    override fun hashCode(): Int = 31 * (31 * super.hashCode() + network.hashCode()) + adId.hashCode()

    override fun toString(): String =
        "AdConfig(network=$network, type=$size, adId=$adId, priority=$priority, percentage=$percentage, placement=$placementName, bannerSize=$bannerSize)"
}
