// Stand-in for the Gravite RTB SDK's RTBBidInfo: only the members this project calls.
package com.rtb.sdk;

/** The winning bid of an auction. */
public final class RTBBidInfo {
    private final double priceCPM;
    private final String bidder;
    private final String creativeId;

    RTBBidInfo(double priceCPM, String bidder, String creativeId) {
        this.priceCPM = priceCPM;
        this.bidder = bidder;
        this.creativeId = creativeId;
    }

    /** Price in USD per thousand impressions. */
    public double getPriceCPM() {
        return priceCPM;
    }

    public String getBidder() {
        return bidder;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
