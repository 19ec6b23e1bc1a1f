package com.taltator.addapptr

/**
 * An impression's revenue as the network reported it.
 */
class AATKitNetworkImpression(
    val value: Double,
    val currencyCode: String,
    val precisionType: PriceInfo.PrecisionType
)
