// Stand-in for the Gravite RTB SDK's RTBDSPInterstitialDelegate: only the members this project calls.
package com.rtb.sdk.protocols

/** Set by the SDK on a winning interstitial bidder; the bidder reports its ad's events here. */
interface RTBDSPInterstitialDelegate {
    fun dspAdViewDidReceiveAd(adapter: RTBDSPInterstitialProtocol, bidderName: String)
    fun dspAdViewDidFailToReceiveAd(adapter: RTBDSPInterstitialProtocol, errorMessage: String?, bidderName: String)
    fun dspAdViewDidPauseForAd(adapter: RTBDSPInterstitialProtocol, bidderName: String)
    fun dspAdViewDidResumeAfterAd(adapter: RTBDSPInterstitialProtocol, bidderName: String)
    fun dspAdViewDidRecordClick(adapter: RTBDSPInterstitialProtocol, bidderName: String)
}
