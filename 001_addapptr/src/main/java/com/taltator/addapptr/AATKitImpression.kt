/*
 * Describes one ad impression: its banner size, network, key, direct-deal flag and optional price
 * data, with a readable toString.
 */
package com.taltator.addapptr

class AATKitImpression(
    val bannerSize: String?,
    val adNetwork: AdNetwork,
    val networkKey: String,
    val isDirectDeal: Boolean,
    val priceInfo: PriceInfo?
) {
    /**
     * Returns the enum constant name, e.g. ADMOB, not the display name.
     */
    val adNetworkName: String
        get() = adNetwork.name

    override fun toString(): String {
        return ("AATKitImpression{" +
                "bannerSize=" + bannerSize +
                ", adNetwork=" + adNetwork +
                ", networkKey='" + networkKey + '\'' +
                ", isDirectDeal=" + isDirectDeal +
                ", priceInfo=" + priceInfo +
                '}')
    }
}
