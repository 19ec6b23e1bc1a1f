// Stand-in for the FeedAd SDK's FeedAdSdkOptions: only the members this project calls.
package com.feedad.android;

public class FeedAdSdkOptions {

    private final boolean enableLogging;
    private final boolean waitForConsent;
    private final boolean allowLocationDataUsage;

    private FeedAdSdkOptions(Builder builder) {
        this.enableLogging = builder.enableLogging;
        this.waitForConsent = builder.waitForConsent;
        this.allowLocationDataUsage = builder.allowLocationDataUsage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean enableLogging;
        private boolean waitForConsent;
        private boolean allowLocationDataUsage;

        public Builder setEnableLogging(boolean enabled) {
            this.enableLogging = enabled;
            return this;
        }

        public Builder setWaitForConsent(boolean wait) {
            this.waitForConsent = wait;
            return this;
        }

        public Builder setAllowLocationDataUsage(boolean allowed) {
            this.allowLocationDataUsage = allowed;
            return this;
        }

        public FeedAdSdkOptions build() {
            return new FeedAdSdkOptions(this);
        }
    }
}
