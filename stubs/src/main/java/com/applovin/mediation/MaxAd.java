// Stand-in for AppLovin MAX's MaxAd: only the members this project calls.
package com.applovin.mediation;

/** One loaded MAX ad. */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String creativeId;

    /**
     * Constructible here; in AppLovin MAX, MaxAd is an interface.
     */
    public MaxAd(String adUnitId, MaxAdFormat format, String creativeId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.creativeId = creativeId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
