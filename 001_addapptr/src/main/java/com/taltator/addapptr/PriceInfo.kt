package com.taltator.addapptr

/**
 * Read price together with currency and precisionType: 1.5 EUR with FLOOR_PRICE is a floor, not an
 * exact paid amount.
 */
class PriceInfo(
    /** Price value of the Ad  */
    public val price: Double,

    /** Currency of the price value of the Ad  */
    public val currency: Currency,

    /** Precision type of the price of the Ad  */
    public val precisionType: PrecisionType
) {
    /** Supported currency for price of the Ad  */
    enum class Currency {
        /**
         * UNKNOWN carries an unrecognised currency without guessing one.
         */
        UNKNOWN,
        EUR,
        USD
    }

    /** Supported precision type for price of the Ad  */
    enum class PrecisionType {
        UNKNOWN,
        /** Estimated price */
        ESTIMATED,

        /** Floor price */
        FLOOR_PRICE,

        /** Manually provided price of the ad */
        PUBLISHER_PROVIDED,

        /** Exact price */
        EXACT
    }

    override fun toString(): String {
        return "PriceInfo(price=$price, currency=$currency, precisionType=$precisionType)"
    }
}
