/*
 * Maps a prebid price to a price bucket, each a lower bound with a fixed two-decimal label, and
 * tags the chosen bucket with the current targeting key. The bucket list and the key live in this
 * singleton, and callers may replace either one. getTargetingForValue reads both on every call, so
 * a change applies to the next lookup.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.taltator.addapptr.DFPBiddingValue

internal object DFPBiddingMapper {
    internal var values : List<DFPBiddingValue> = getDefaultBiddingValues()
        set(newList) {
            // Replacement lists are sorted highest bound first, because the lookup returns the
            // first bound not above the price. An ascending list would always match its lowest
            // bucket.
            field = newList.sortedByDescending {it.lowerValue}
        }

    internal var targetingKey: String = "ghb_pb"

    /**
     * Already ordered highest first, matching what the setter would produce. The last bound is
     * 0.00, so any price of zero or more finds a bucket.
     */
    private fun getDefaultBiddingValues() = listOf(
        DFPBiddingValue(80.0, "80.00"),
        DFPBiddingValue(75.0, "75.00"),
        DFPBiddingValue(70.0, "70.00"),
        DFPBiddingValue(65.0, "65.00"),
        DFPBiddingValue(60.0, "60.00"),
        DFPBiddingValue(55.0, "55.00"),
        DFPBiddingValue(51.0, "51.00"),
        DFPBiddingValue(47.0, "47.00"),
        DFPBiddingValue(43.0, "43.00"),
        DFPBiddingValue(39.0, "39.00"),
        DFPBiddingValue(35.0, "35.00"),
        DFPBiddingValue(32.0, "32.00"),
        DFPBiddingValue(29.0, "29.00"),
        DFPBiddingValue(26.0, "26.00"),
        DFPBiddingValue(23.0, "23.00"),
        DFPBiddingValue(20.0, "20.00"),
        DFPBiddingValue(18.0, "18.00"),
        DFPBiddingValue(16.0, "16.00"),
        DFPBiddingValue(14.0, "14.00"),
        DFPBiddingValue(12.0, "12.00"),
        DFPBiddingValue(10.0, "10.00"),
        DFPBiddingValue(9.0, "9.00"),
        DFPBiddingValue(8.0, "8.00"),
        DFPBiddingValue(7.0, "7.00"),
        DFPBiddingValue(6.0, "6.00"),
        DFPBiddingValue(5.0, "5.00"),
        DFPBiddingValue(4.0, "4.00"),
        DFPBiddingValue(3.5, "3.50"),
        DFPBiddingValue(3.0, "3.00"),
        DFPBiddingValue(2.5, "2.50"),
        DFPBiddingValue(2.0, "2.00"),
        DFPBiddingValue(1.8, "1.80"),
        DFPBiddingValue(1.6, "1.60"),
        DFPBiddingValue(1.4, "1.40"),
        DFPBiddingValue(1.2, "1.20"),
        DFPBiddingValue(1.0, "1.00"),
        DFPBiddingValue(0.9, "0.90"),
        DFPBiddingValue(0.8, "0.80"),
        DFPBiddingValue(0.7, "0.70"),
        DFPBiddingValue(0.6, "0.60"),
        DFPBiddingValue(0.5, "0.50"),
        DFPBiddingValue(0.45, "0.45"),
        DFPBiddingValue(0.4, "0.40"),
        DFPBiddingValue(0.35, "0.35"),
        DFPBiddingValue(0.3, "0.30"),
        DFPBiddingValue(0.25, "0.25"),
        DFPBiddingValue(0.2, "0.20"),
        DFPBiddingValue(0.18, "0.18"),
        DFPBiddingValue(0.16, "0.16"),
        DFPBiddingValue(0.14, "0.14"),
        DFPBiddingValue(0.12, "0.12"),
        DFPBiddingValue(0.1, "0.10"),
        DFPBiddingValue(0.08, "0.08"),
        DFPBiddingValue(0.07, "0.07"),
        DFPBiddingValue(0.06, "0.06"),
        DFPBiddingValue(0.05, "0.05"),
        DFPBiddingValue(0.04, "0.04"),
        DFPBiddingValue(0.03, "0.03"),
        DFPBiddingValue(0.02, "0.02"),
        DFPBiddingValue(0.00, "0.01"))

    /**
     * Walks the buckets from the top and returns the first whose lower bound the price reaches.
     * For example, a price of 3.2 passes 80 down to 3.5 and returns the 3.0 bucket labelled
     * "3.00". A negative price or NaN returns null.
     */
    fun getTargetingForValue(prebidPrice: Double): DFPBiddingValue? {
        if (values.isEmpty()) return null

        for (value in values) {
            if (prebidPrice >= value.lowerValue) {
                // Writes the key onto the shared bucket object itself, so earlier results for this
                // bucket also show the latest key.
                value.targetingKey = targetingKey
                return value
            }
        }
        return null
    }
}
