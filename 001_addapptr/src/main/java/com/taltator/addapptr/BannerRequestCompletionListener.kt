/*
 * Both arguments are nullable, so a listener checks the layout before using it.
 */
package com.taltator.addapptr

/**
 * Told once per banner request: the loaded banner's layout, or why there is none.
 */
interface BannerRequestCompletionListener {
    fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?)
}
