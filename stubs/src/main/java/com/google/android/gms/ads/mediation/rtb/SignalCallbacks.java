// Stand-in for Google Mobile Ads' rtb.SignalCallbacks: only the members this project calls.
package com.google.android.gms.ads.mediation.rtb;

import com.google.android.gms.ads.AdError;

/** Answers RtbAdapter.collectSignals. */
public interface SignalCallbacks {
    void onSuccess(String signals);

    void onFailure(AdError adError);
}
