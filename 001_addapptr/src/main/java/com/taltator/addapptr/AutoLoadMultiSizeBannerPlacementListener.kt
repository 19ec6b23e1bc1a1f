/*
 * Unlike the single-size listener it has no plain have-ad callback; each ad arrives together with
 * its own layout.
 */
package com.taltator.addapptr

/**
 * Listener of an auto-load multi-size banner placement: each loaded banner comes in its own
 * layout, which the app adds to its views.
 */
interface AutoLoadMultiSizeBannerPlacementListener : AdDisplayListener, NoAdListener {
    fun onHaveAdWithBannerView(placement: Placement, bannerView: BannerPlacementLayout)
}
