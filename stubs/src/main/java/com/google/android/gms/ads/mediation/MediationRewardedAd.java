// Stand-in for Google Mobile Ads' MediationRewardedAd: only the members this project calls.
package com.google.android.gms.ads.mediation;

import android.content.Context;

/** A rewarded ad loaded by an adapter. */
public interface MediationRewardedAd {
    void showAd(Context context);
}
