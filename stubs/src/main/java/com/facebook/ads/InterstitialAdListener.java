// Stand-in for Meta Audience Network's InterstitialAdListener: only the members this project calls.
package com.facebook.ads;

/** Reports an interstitial's load, display and dismissal. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
