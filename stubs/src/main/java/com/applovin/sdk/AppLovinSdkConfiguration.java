// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: only the members this project calls.
package com.applovin.sdk;

/** What AppLovinSdk.initialize hands its listener once the SDK is ready. */
public class AppLovinSdkConfiguration {
    private final String sdkKey;

    AppLovinSdkConfiguration(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getSdkKey() {
        return sdkKey;
    }
}
