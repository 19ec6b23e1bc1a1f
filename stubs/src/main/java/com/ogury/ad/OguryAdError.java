// Stand-in for the Ogury SDK's OguryAdError: only the members this project calls.
package com.ogury.ad;

import com.ogury.core.OguryError;

public class OguryAdError extends OguryError {

    public static final int SDK_NOT_STARTED = 2000;
    public static final int INVALID_AD_UNIT_ID = 2001;
    public static final int NO_AD_LOADED = 2002;

    public OguryAdError(int errorCode, String message) {
        super(errorCode, message);
    }

    /** The error for a load with this ad unit id, or null when it can load. */
    static OguryAdError forLoad(String adUnitId) {
        if (!com.ogury.sdk.Ogury.isStarted()) return new OguryAdError(SDK_NOT_STARTED, "The SDK is not started");
        if (adUnitId == null || adUnitId.isEmpty()) return new OguryAdError(INVALID_AD_UNIT_ID, "Invalid ad unit id");
        return null;
    }
}
