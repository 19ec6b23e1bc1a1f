/*
 * Wraps a reward name and numeric text as a Google Mobile Ads RewardItem.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter

import com.google.android.gms.ads.rewarded.RewardItem

class AddapptrRewardItem(
    val name: String = "",
    value: String = "",
) : RewardItem {

    override fun getType() = name

    override fun getAmount() = amount

    /**
     * Text that is not a whole number, such as "abc" or "", gives 0.
     */
    private val amount: Int = value.toIntOrNull() ?: 0
}
