// Stand-in for Google Mobile Ads' MediationInterstitialAd: only the members this project calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;

/** An interstitial loaded by an adapter. */
public interface MediationInterstitialAd {
    void showAd(Context context);
}
