// Stand-in for the Huawei Ads SDK's NativeAdConfiguration: only the members this project calls.
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {

    private NativeAdConfiguration() {
    }

    public static class Builder {
        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
