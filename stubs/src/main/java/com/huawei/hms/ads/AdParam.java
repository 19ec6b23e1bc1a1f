// Stand-in for the Huawei Ads SDK's AdParam: only the members this project calls.
package com.huawei.hms.ads;

public class AdParam {

    /** Error codes passed to the load-failure callbacks. */
    public static class ErrorCode {
        public static final int INNER = 0;
        public static final int INVALID_REQUEST = 1;
        public static final int NO_AD = 3;
    }

    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }

    /** The error code for a load of this ad unit id, or -1 when it can load. */
    public static int loadErrorCode(String adId) {
        // Unlike the real SDK, no NO_AD or network failure ever occurs.
        if (!HwAds.isInitialized()) return ErrorCode.INNER;
        if (adId == null || adId.isEmpty()) return ErrorCode.INVALID_REQUEST;
        return -1;
    }
}
