// Stand-in for Google Mobile Ads' customevent.CustomEventNativeListener: only the members this project calls.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

/** Events an older native custom event reports. */
public interface CustomEventNativeListener {
    void onAdLoaded(UnifiedNativeAdMapper mapper);

    void onAdFailedToLoad(AdError adError);

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();
}
