// Stand-in for the Vungle SDK's InterstitialAdListener: only the members this project calls.
package com.vungle.ads;

/** Reports an interstitial's load and play. */
public interface InterstitialAdListener extends BaseAdListener {}
