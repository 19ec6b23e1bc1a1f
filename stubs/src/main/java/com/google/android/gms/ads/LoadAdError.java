// Stand-in for Google Mobile Ads' LoadAdError: only the members this project calls.
package com.google.android.gms.ads;

/** A load failure; carries the response info of the failed request when there was one. */
public class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, ResponseInfo responseInfo) {
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
