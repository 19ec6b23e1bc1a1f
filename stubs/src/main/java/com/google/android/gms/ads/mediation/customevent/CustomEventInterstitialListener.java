// Stand-in for Google Mobile Ads' customevent.CustomEventInterstitialListener: only the members this project calls.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

/** Events an older interstitial custom event reports. */
public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdError adError);

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
