// Stand-in for Google Mobile Ads' OnPaidEventListener: only the members this project calls.
package com.google.android.gms.ads;

/** Told of each paid event of an ad. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
