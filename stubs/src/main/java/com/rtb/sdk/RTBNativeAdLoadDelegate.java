// Stand-in for the Gravite RTB SDK's RTBNativeAdLoadDelegate: only the members this project calls.
package com.rtb.sdk;

public interface RTBNativeAdLoadDelegate {
    void nativeAdDidReceiveAd(RTBNativeAd nativeAd, RTBBidInfo bidInfo, String networkName);

    void nativeAdDidFailToReceiveAd(String errorMessage, String networkName);
}
