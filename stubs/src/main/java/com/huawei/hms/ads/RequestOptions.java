// Stand-in for the Huawei Ads SDK's RequestOptions: only the members this project calls.
package com.huawei.hms.ads;

public class RequestOptions {

    private final String consent;
    private final Integer nonPersonalizedAd;
    private final Integer tagForChildProtection;

    private RequestOptions(Builder builder) {
        this.consent = builder.consent;
        this.nonPersonalizedAd = builder.nonPersonalizedAd;
        this.tagForChildProtection = builder.tagForChildProtection;
    }

    public String getConsent() {
        return consent;
    }

    public Integer getNonPersonalizedAd() {
        return nonPersonalizedAd;
    }

    public Integer getTagForChildProtection() {
        return tagForChildProtection;
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.consent = consent;
        builder.nonPersonalizedAd = nonPersonalizedAd;
        builder.tagForChildProtection = tagForChildProtection;
        return builder;
    }

    public static class Builder {
        private String consent;
        private Integer nonPersonalizedAd;
        private Integer tagForChildProtection;

        public Builder setConsent(String consent) {
            this.consent = consent;
            return this;
        }

        public Builder setNonPersonalizedAd(Integer nonPersonalizedAd) {
            this.nonPersonalizedAd = nonPersonalizedAd;
            return this;
        }

        public Builder setTagForChildProtection(Integer tagForChildProtection) {
            this.tagForChildProtection = tagForChildProtection;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(this);
        }
    }
}
