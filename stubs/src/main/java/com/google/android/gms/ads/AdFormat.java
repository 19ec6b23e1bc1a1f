// Stand-in for Google Mobile Ads' AdFormat: only the members this project calls.
package com.google.android.gms.ads;

/** The format an ad (or a query for one) is for. */
public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED
}
