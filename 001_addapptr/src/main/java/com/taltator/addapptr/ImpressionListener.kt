package com.taltator.addapptr

/**
 * Each call delivers both the counting placement and the impression details together.
 */
interface ImpressionListener {
    /**
     * Called when an impression is counted.
     *
     * @param placement that counted an impression
     * @param impression containing details of an impression
     */
    fun didCountImpression(placement: Placement, impression: AATKitImpression)
}
