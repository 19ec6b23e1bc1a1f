// Stand-in for Google Mobile Ads' MediationNativeAdCallback: only the members this project calls.
package com.google.android.gms.ads.mediation;

/** Events an adapter reports for a loaded native ad. */
public interface MediationNativeAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
