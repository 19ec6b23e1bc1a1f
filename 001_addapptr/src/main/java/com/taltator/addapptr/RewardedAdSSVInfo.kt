package com.taltator.addapptr

/**
 * Only the SDK can create this. customString is null when none was given.
 */
class RewardedAdSSVInfo internal constructor(
    /** userId Corresponds to USER_ID query parameter */
    public val userId: String,

    /** customString Corresponds to CUSTOM_STRING query parameter */
    public val customString: String? = null
) {
    override fun toString(): String {
        return "AATSSVInfo{userId='$userId', customString='$customString'}"
    }
}
