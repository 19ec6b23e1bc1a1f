package com.taltator.addapptr

/**
 * The banner and native listeners share this. The placement argument shows which placement found
 * no ad.
 */
interface NoAdListener {
    /**
     * Triggered to let the delegate know, that ad is not available.
     */
    fun onNoAd(placement: Placement)
}
