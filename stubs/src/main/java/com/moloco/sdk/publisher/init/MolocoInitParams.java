// Stand-in for the Moloco SDK's MolocoInitParams: only the members this project calls.
package com.moloco.sdk.publisher.init;

import android.content.Context;

import com.moloco.sdk.publisher.MediationInfo;

public final class MolocoInitParams {
    private final Context context;
    private final String appKey;
    private final MediationInfo mediationInfo;

    public MolocoInitParams(Context context, String appKey, MediationInfo mediationInfo) {
        this.context = context;
        this.appKey = appKey;
        this.mediationInfo = mediationInfo;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public MediationInfo getMediationInfo() {
        return mediationInfo;
    }
}
