// Stand-in for the Display.io SDK's AdRequestBuilder: only the members this project calls.
package com.brandio.ads.request;

import com.brandio.ads.placements.Placement;

public class AdRequestBuilder {

    private final Placement placement;
    private String contentUrl;
    private int yob;
    private String userId;
    private Gender gender;
    private String keywords;

    public AdRequestBuilder(Placement placement) {
        this.placement = placement;
    }

    public AdRequestBuilder setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public AdRequestBuilder setYob(int yob) {
        this.yob = yob;
        return this;
    }

    public AdRequestBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public AdRequestBuilder setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public AdRequestBuilder setKeywords(String keywords) {
        this.keywords = keywords;
        return this;
    }

    public AdRequest build() {
        // The targeting values set above are dropped here, while the SDK sends them with the
        // request.
        return new AdRequest(placement);
    }
}
