/*
 * Translates the Google AdValue precision constant into PriceInfo.PrecisionType; PRECISE becomes
 * EXACT, and any value not listed becomes UNKNOWN.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.google.android.gms.ads.AdValue
import com.taltator.addapptr.PriceInfo

object GoogleHelper {
    fun aatKitPrecisionFrom(precisionType: Int): PriceInfo.PrecisionType {
        return when (precisionType) {
            AdValue.PrecisionType.ESTIMATED -> PriceInfo.PrecisionType.ESTIMATED
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> PriceInfo.PrecisionType.PUBLISHER_PROVIDED
            AdValue.PrecisionType.PRECISE -> PriceInfo.PrecisionType.EXACT
            else -> PriceInfo.PrecisionType.UNKNOWN
        }
    }
}
