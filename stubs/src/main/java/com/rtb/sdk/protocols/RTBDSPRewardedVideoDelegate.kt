// Stand-in for the Gravite RTB SDK's RTBDSPRewardedVideoDelegate: only the members this project calls.
package com.rtb.sdk.protocols

/** Set by the SDK on a winning rewarded bidder; the bidder reports its ad's events here. */
interface RTBDSPRewardedVideoDelegate {
    fun dspAdViewDidReceiveAd(adapter: RTBDSPRewardedVideoProtocol, bidderName: String)
    fun dspAdViewDidFailToReceiveAd(adapter: RTBDSPRewardedVideoProtocol, errorMessage: String?, bidderName: String)
    fun dspAdViewDidPauseForAd(adapter: RTBDSPRewardedVideoProtocol, bidderName: String)
    fun dspAdViewDidResumeAfterAd(adapter: RTBDSPRewardedVideoProtocol, bidderName: String)
    fun dspAdViewDidRecordClick(adapter: RTBDSPRewardedVideoProtocol, bidderName: String)
    fun dspAdViewDidReceiveReward(adapter: RTBDSPRewardedVideoProtocol, bidderName: String)
}
