// Stand-in for the Tappx SDK's TappxInterstitialListener: only the members this project calls.
package com.tappx.sdk.android;

public interface TappxInterstitialListener {
    void onInterstitialLoaded(TappxInterstitial interstitial);

    void onInterstitialLoadFailed(TappxInterstitial interstitial, TappxAdError error);

    default void onInterstitialShown(TappxInterstitial interstitial) {
    }

    default void onInterstitialClicked(TappxInterstitial interstitial) {
    }

    default void onInterstitialDismissed(TappxInterstitial interstitial) {
    }
}
