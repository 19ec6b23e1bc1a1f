package com.taltator.addapptr

/**
 * This interface declares no members of its own and serves as a distinct type for infeed banner
 * callbacks.
 */
interface InfeedBannerPlacementListener : AdDisplayListener {
    // Same as AdDisplayListener
}
