// Stand-in for the FeedAd SDK's AdRequestOptions: only the members this project calls.
package com.feedad.android;

public class AdRequestOptions {

    private final String contentUrl;

    private AdRequestOptions(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private String contentUrl;

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequestOptions create() {
            return new AdRequestOptions(contentUrl);
        }
    }
}
