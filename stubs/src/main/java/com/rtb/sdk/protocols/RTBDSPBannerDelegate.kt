// Stand-in for the Gravite RTB SDK's RTBDSPBannerDelegate: only the members this project calls.
package com.rtb.sdk.protocols

/** Set by the SDK on a winning banner bidder; the bidder reports its rendering here. */
interface RTBDSPBannerDelegate {
    fun dspAdViewDidReceiveAd(adapter: RTBDSPBannerProtocol, bidderName: String)
    fun dspAdViewDidFailToReceiveAd(adapter: RTBDSPBannerProtocol, errorMessage: String?, bidderName: String)
    fun dspAdViewDidPauseForAd(adapter: RTBDSPBannerProtocol, bidderName: String)
    fun dspAdViewDidResumeAfterAd(adapter: RTBDSPBannerProtocol, bidderName: String)
    fun dspAdViewDidRecordClick(adapter: RTBDSPBannerProtocol, bidderName: String)
}
