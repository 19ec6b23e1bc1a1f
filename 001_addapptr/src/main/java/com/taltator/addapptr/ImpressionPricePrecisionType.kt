package com.taltator.addapptr

/**
 * Enum class defining the possible types of impression price values.
 */
public enum class ImpressionPricePrecisionType {
    /**
     * Entries are ordered, and their ordinals change if they are reordered, so new types should be
     * appended.
     */
    UNKNOWN,
    ESTIMATED,
    FLOOR_PRICE,
    PUBLISHER_PROVIDED,
    PRECISE
}
