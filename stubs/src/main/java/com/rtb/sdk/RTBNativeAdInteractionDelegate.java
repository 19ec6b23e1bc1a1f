// Stand-in for the Gravite RTB SDK's RTBNativeAdInteractionDelegate: only the members this project calls.
package com.rtb.sdk;

public interface RTBNativeAdInteractionDelegate {
    void nativeAdDidPauseForAd(RTBNativeAd nativeAd, String networkName);

    void nativeAdDidResumeAfterAd(RTBNativeAd nativeAd, String networkName);

    void nativeAdDidRecordClick(RTBNativeAd nativeAd, String networkName);
}
