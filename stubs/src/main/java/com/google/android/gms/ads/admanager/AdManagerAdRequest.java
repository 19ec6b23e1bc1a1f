// Stand-in for Google Mobile Ads' AdManagerAdRequest: only the members this project calls.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.List;

/** An Ad Manager request: an AdRequest that may also carry a publisher provided id. */
public class AdManagerAdRequest extends AdRequest {
    private final String publisherProvidedId;

    protected AdManagerAdRequest(Builder builder) {
        super(builder);
        this.publisherProvidedId = builder.publisherProvidedId;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    /** Same setters as AdRequest.Builder, returning this builder type, plus the publisher provided id. */
    public static class Builder extends AdRequest.Builder {
        String publisherProvidedId;

        public Builder() {
        }

        @Override
        public Builder setRequestAgent(String requestAgent) {
            super.setRequestAgent(requestAgent);
            return this;
        }

        @Override
        public Builder addKeyword(String keyword) {
            super.addKeyword(keyword);
            return this;
        }

        @Override
        public Builder addCustomTargeting(String key, String value) {
            super.addCustomTargeting(key, value);
            return this;
        }

        @Override
        public Builder addCustomTargeting(String key, List<String> values) {
            super.addCustomTargeting(key, values);
            return this;
        }

        @Override
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            super.addNetworkExtrasBundle(adapterClass, networkExtras);
            return this;
        }

        @Override
        public Builder setContentUrl(String contentUrl) {
            super.setContentUrl(contentUrl);
            return this;
        }

        @Override
        public Builder setNeighboringContentUrls(List<String> urls) {
            super.setNeighboringContentUrls(urls);
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
