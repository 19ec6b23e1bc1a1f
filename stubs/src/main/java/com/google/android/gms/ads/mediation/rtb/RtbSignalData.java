// Stand-in for Google Mobile Ads' rtb.RtbSignalData: only the members this project calls (it is only passed through).
package com.google.android.gms.ads.mediation.rtb;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.List;

/** What a signal collection is for: the context and the adapter's configurations. */
public class RtbSignalData {
    private final Context context;
    private final List<MediationConfiguration> configurations;

    public RtbSignalData(Context context, List<MediationConfiguration> configurations) {
        this.context = context;
        this.configurations = configurations;
    }

    public Context getContext() {
        return context;
    }

    public List<MediationConfiguration> getConfigurations() {
        return configurations;
    }
}
