/*
 * Exposes a reward's name and integer amount through RewardItem.
 */
package com.taltator.addapptr.internal.googleadapter

import com.google.android.gms.ads.rewarded.RewardItem

internal class AddapptrRewardItem(val name: String = "", value: String = "") : RewardItem {
    /**
     * Non-integer text, such as "1.5" or the default "", gives an amount of 0.
     */
    private val value = value.toIntOrNull() ?: 0

    override fun getType(): String {
        return name
    }

    override fun getAmount(): Int {
        return value
    }
}
