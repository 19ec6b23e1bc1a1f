// Stand-in for the Gravite RTB SDK's RTBBannerViewDelegate: only the members this project calls.
package com.rtb.sdk;

public interface RTBBannerViewDelegate {
    void bannerViewDidReceiveAd(RTBBannerView view, RTBBidInfo bidInfo, String networkName);

    void bannerViewDidFailToReceiveAd(RTBBannerView view, String errorMessage, String networkName);

    void bannerViewDidFailToRender(String errorMessage, String networkName);

    void bannerViewDidPauseForAd(RTBBannerView view, String networkName);

    void bannerViewDidResumeAfterAd(RTBBannerView view, String networkName);

    void bannerViewDidRecordClick(RTBBannerView view, String networkName);
}
