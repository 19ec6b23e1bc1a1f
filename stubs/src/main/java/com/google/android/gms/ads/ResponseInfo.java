// Stand-in for Google Mobile Ads' ResponseInfo: only the members this project calls.
package com.google.android.gms.ads;

/** Describes one ad response; the stand-ins build its id from the ad unit id and a counter. */
public final class ResponseInfo {
    private static int counter = 0;
    private final String responseId;

    public ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    /** A new response info whose id names the ad unit, e.g. "ca-app-pub-1/2#3". */
    public static synchronized ResponseInfo forAdUnit(String adUnitId) {
        counter++;
        return new ResponseInfo(adUnitId + "#" + counter);
    }

    public String getResponseId() {
        return responseId;
    }

    @Override
    public String toString() {
        return "ResponseInfo{responseId='" + responseId + "'}";
    }
}
