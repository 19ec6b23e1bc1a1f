// Stand-in for Prebid Mobile's AdUnit (base of the ad units this project uses): only the members this project calls.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

/**
 * A Prebid ad unit. fetchDemand answers on the main looper from the settings alone (no traffic):
 * a missing context, account id, config id, host URL or ad object gives the matching error code,
 * otherwise SUCCESS.
 */
public abstract class AdUnit {
    private final String configId;

    protected AdUnit(String configId) {
        this.configId = configId;
    }

    public String getConfigId() {
        return configId;
    }

    /** The config id of the last fetchDemand, or null before one. */
    public static String lastFetchedConfigId;

    public void fetchDemand(Object adObject, OnCompleteListener listener) {
        lastFetchedConfigId = configId;
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(check(adObject)));
    }

    private ResultCode check(Object adObject) {
        Host host = PrebidMobile.getPrebidServerHost();
        String accountId = PrebidMobile.getPrebidServerAccountId();
        if (PrebidMobile.getApplicationContext() == null) {
            return ResultCode.INVALID_CONTEXT;
        }
        if (accountId == null || accountId.trim().isEmpty()) {
            return ResultCode.INVALID_ACCOUNT_ID;
        }
        if (configId == null || configId.trim().isEmpty()) {
            return ResultCode.INVALID_CONFIG_ID;
        }
        if (host == null || host.getHostUrl() == null || !host.getHostUrl().startsWith("http")) {
            return ResultCode.INVALID_HOST_URL;
        }
        if (adObject == null) {
            return ResultCode.INVALID_AD_OBJECT;
        }
        return ResultCode.SUCCESS;
    }
}
