// Stand-in for Google Mobile Ads' MediationBannerAd: only the members this project calls.
package com.google.android.gms.ads.mediation;

import android.view.View;

/** A banner loaded by an adapter. */
public interface MediationBannerAd {
    View getView();
}
