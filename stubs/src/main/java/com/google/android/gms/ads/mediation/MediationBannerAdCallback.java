// Stand-in for Google Mobile Ads' MediationBannerAdCallback: only the members this project calls.
package com.google.android.gms.ads.mediation;

/** Events an adapter reports for a loaded banner ad. */
public interface MediationBannerAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
