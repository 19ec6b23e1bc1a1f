// Stand-in for the Smart AdServer SDK's SASBiddingAdResponse: only the members this project calls.
package com.smartadserver.android.library.headerbidding;

import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBiddingAdResponse {

    private final SASAdPlacement adPlacement;
    private final SASBiddingFormatType formatType;
    private final SASBiddingAdPrice biddingAdPrice;

    public SASBiddingAdResponse(SASAdPlacement adPlacement, SASBiddingFormatType formatType, SASBiddingAdPrice biddingAdPrice) {
        this.adPlacement = adPlacement;
        this.formatType = formatType;
        this.biddingAdPrice = biddingAdPrice;
    }

    public SASAdPlacement getAdPlacement() {
        return adPlacement;
    }

    public SASBiddingFormatType getFormatType() {
        return formatType;
    }

    public SASBiddingAdPrice getBiddingAdPrice() {
        return biddingAdPrice;
    }
}
