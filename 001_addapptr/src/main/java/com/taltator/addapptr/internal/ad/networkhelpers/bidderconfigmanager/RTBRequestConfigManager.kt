/*
 * Tracks which network served or should serve the next ad, and returns the config for it. A config
 * is built for each bidder at construction. didLoadAd and didFailToLoad set the current network
 * name. getConfig looks that name up and falls back to the base config.
 */
package com.taltator.addapptr.internal.ad.networkhelpers.bidderconfigmanager

import com.taltator.addapptr.internal.config.AdConfig
import com.rtb.sdk.protocols.RTBDSPAdProtocol

internal class RTBRequestConfigManager(private var config: AdConfig, bidders: List<RTBDSPAdProtocol>) {

    private var currentNetworkName: String? = null
    var currentBidderName: String? = null
        private set
    private val graviteSDKName = "Gravite"

    private var biddersConfig : ArrayList<RTBBidderConfig> = arrayListOf<RTBBidderConfig>().apply {
        this.addAll(bidders.map { RTBBidderConfig(it, config)})
    }

    fun didLoadAd(network: String, bidder: String) {
        currentNetworkName = network
        // An empty bidder string is stored as null.
        currentBidderName = if (bidder.isEmpty()) null else bidder
    }

    fun didFailToLoad(network: String){
        val randomNetworkName: String
        // After a Gravite failure the next network is picked at random from Gravite and every
        // bidder. With bidders Admob and X, each has a one-in-three chance. Picking Gravite makes
        // getConfig return the base config.
        if (network == graviteSDKName){
            val adaptersName = ArrayList<String>()
            adaptersName.add(graviteSDKName)
            adaptersName.addAll(biddersConfig.map { it.name })
            adaptersName.shuffle()
            randomNetworkName = adaptersName.first()
        } else {
            randomNetworkName = network
        }

        currentNetworkName = randomNetworkName
        currentBidderName = null
    }

    fun getConfig() : AdConfig{
        // If two bidders share a name, the first one in construction order wins.
        val adapterConfig = biddersConfig.firstOrNull { it.name == currentNetworkName }?.config
        return adapterConfig ?: this.config
    }

}
