// Stand-in for Google Mobile Ads' MediationInterstitialAdCallback: only the members this project calls.
package com.google.android.gms.ads.mediation;

/** Events an adapter reports for a loaded interstitial ad. */
public interface MediationInterstitialAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
