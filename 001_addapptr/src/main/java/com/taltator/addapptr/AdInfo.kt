/*
 * Immutable holder whose priceInfo may be null; toString prints it for logs.
 */
package com.taltator.addapptr

/**
 * What is known of the ad a placement has loaded, mainly its price.
 */
class AdInfo(val priceInfo: PriceInfo?) {
    override fun toString(): String = "AdInfo(priceInfo=$priceInfo)"
}
