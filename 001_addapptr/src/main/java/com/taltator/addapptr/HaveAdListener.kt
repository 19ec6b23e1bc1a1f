package com.taltator.addapptr

/**
 * The single callback receives the placement that now holds a displayable ad.
 */
interface HaveAdListener {

    /**
     * Called when Placement has an ad ready to be displayed.
     *
     * @param placement that received an ad
     */
    fun onHaveAd(placement: Placement)
}
