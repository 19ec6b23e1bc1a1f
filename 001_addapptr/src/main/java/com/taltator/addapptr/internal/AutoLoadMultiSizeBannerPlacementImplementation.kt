/*
 * Multi-size auto-loading banner placement that hands each loaded banner view to its listener
 * instead of placing it into a layout itself, and reports its state for the debug screen. Setting
 * the listener also wires the same object as display and no-ad listener, so one object receives
 * all three kinds of callback.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AutoLoadMultiSizeBannerPlacement
import com.taltator.addapptr.AutoLoadMultiSizeBannerPlacementListener
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NoAdListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.internal.module.LimitedQueue
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

internal class AutoLoadMultiSizeBannerPlacementImplementation(name: String) : AutoLoadBanner(name, BannerSize.MultipleSizes), AutoLoadMultiSizeBannerPlacement {
    /**
     * One assignment updates displayListener and noAdListener as well, and assigning null clears
     * all three.
     */
    override var listener: AutoLoadMultiSizeBannerPlacementListener? = null
        set(value) {
            displayListener = value
            noAdListener = value
            field = value
        }

    /**
     * Loaded views are given to the listener in notifyListenerWithSuccessfulLoad instead of being
     * placed here.
     */
    override fun presentAd(bannerView: BannerPlacementLayout) {
        // don't do anything
    }

    override val name: String
        get() = placementName

    override fun notifyListenerWithSuccessfulLoad(placement: Placement, adView: BannerPlacementLayout) {
        // With no listener set, the loaded view is passed to nobody.
        listener?.onHaveAdWithBannerView(this, adView)
    }

    override fun getDebugInfo(): PlacementDebugInfo = run {
            // The interval is integer-divided by 1000, so 30500 reports as 30. When bannerCache or
            // its bannerPlacement is null, each field falls back to 0, false, an empty name or a
            // null history.
            return PlacementDebugInfo(
                placementName = name,
                placementType = "AutoLoadMultiSizeBannerPlacement",
                bannerAutoReloadInterval = autoReloadIntervals / 1000,
                initialDelay = bannerCache?.bannerPlacement?.initialDelay ?: 0,
                remainingTime = bannerCache?.bannerPlacement?.remainingTimeBeforeStartLoading ?: 0,
                loadedAdsNetworkName = bannerCache?.bannerPlacement?.loadedAdNames ?: "",
                isLoadingNewAd = bannerCache?.bannerPlacement?.provider?.isLoading ?: false,
                isAdQualityActive = bannerCache?.bannerPlacement?.isAdQualityActive ?: false,
                placementHistory = bannerCache?.bannerPlacement?.placementHistory?.toTypedArray()
            )
        }
}
