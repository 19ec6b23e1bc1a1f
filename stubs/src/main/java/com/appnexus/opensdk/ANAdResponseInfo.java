// Stand-in for the Xandr (AppNexus) SDK's ANAdResponseInfo: only the members this project calls.
package com.appnexus.opensdk;

public class ANAdResponseInfo {
    private final double cpm;
    private final String creativeId;

    public ANAdResponseInfo(double cpm, String creativeId) {
        this.cpm = cpm;
        this.creativeId = creativeId;
    }

    public double getCpm() {
        return cpm;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
