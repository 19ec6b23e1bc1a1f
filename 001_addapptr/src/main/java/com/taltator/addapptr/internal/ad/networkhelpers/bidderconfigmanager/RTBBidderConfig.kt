/*
 * Builds one bidder's view of an ad config. It takes the adapter's bidderName, swaps the network
 * for known bidder names, and sets adId from the adapter, or empty when the adapter's adID is
 * null.
 */
package com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.config.AdConfig
import com.rtb.sdk.protocols.RTBDSPAdProtocol

internal class RTBBidderConfig(private val adapter: RTBDSPAdProtocol, originalConfig: AdConfig) {

    var config: AdConfig
    var name: String

    init {
        this.name = adapter.bidderName
        val newConfig = originalConfig.copy()
        getNetwork(adapter.bidderName)?.let { newConfig.network = it }
        newConfig.adId = adapter.adID ?: ""
        this.config = newConfig
    }

    companion object {
        /**
         * Only "Admob" is mapped; for any other name the copied network is left as it was.
         */
        fun getNetwork(name: String) : AdNetwork? {
            return when (name){
                "Admob" -> AdNetwork.ADMOBBIDDING
                else -> null
            }
        }
    }
}
