package com.taltator.addapptr

/**
 * This replaces HaveAdListener: every ready ad comes with its own BannerPlacementLayout.
 */
interface MultiSizeBannerPlacementListener : AdDisplayListener, NoAdListener {
    /**
     * Triggered when a 'ready to show' banner ad is available to be shown. [placement] with dedicated [BannerPlacementLayout]
     */
    fun onHaveAdWithBannerView(placement: Placement, bannerView: BannerPlacementLayout)
}
