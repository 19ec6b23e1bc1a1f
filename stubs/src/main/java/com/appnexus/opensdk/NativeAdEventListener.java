// Stand-in for the Xandr (AppNexus) SDK's NativeAdEventListener: only the members this project calls.
package com.appnexus.opensdk;

public interface NativeAdEventListener {
    void onAdWasClicked();

    void onAdWillLeaveApplication();

    void onAdWasClicked(String clickUrl, String fallbackURL);

    void onAdImpression();

    void onAdAboutToExpire();

    void onAdExpired();
}
