// Stand-in for Google Mobile Ads' rtb.RtbAdapter: only the members this project calls.
package com.google.android.gms.ads.mediation.rtb;

import com.google.android.gms.ads.mediation.Adapter;

/** An adapter that also hands bidding signals to the SDK. */
public abstract class RtbAdapter extends Adapter {
    public abstract void collectSignals(RtbSignalData rtbSignalData, SignalCallbacks signalCallbacks);
}
