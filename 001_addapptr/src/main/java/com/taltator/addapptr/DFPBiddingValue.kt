package com.taltator.addapptr

/**
 * This class should be implemented with every [DFPBannerPlacementSize] / [DFPInterstitialPlacementSize]
 * configuration that determines how bidding value received in place of bidding is translated to custom targeting param
 */
data class DFPBiddingValue(val lowerValue: Double, val mappedValue: String) {

    /**
     * key used to report value to DFP
     */
    internal var targetingKey: String = ""
}
