// Stand-in for the Smaato SDK's SmaatoSdk entry point: only the members this project calls.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    private static volatile String publisherId;
    private static volatile Config config;
    private static volatile boolean coppa;
    private static volatile Integer age;
    private static volatile Gender gender;
    private static volatile String keywords;

    private SmaatoSdk() {
    }

    public static void init(Application application, Config sdkConfig, String newPublisherId) {
        // Starts nothing and ignores the application, which the Smaato SDK uses to initialize
        // itself.
        config = sdkConfig;
        publisherId = newPublisherId;
    }

    public static void setCoppa(boolean enabled) {
        coppa = enabled;
    }

    public static void setAge(Integer newAge) {
        age = newAge;
    }

    public static void setGender(Gender newGender) {
        gender = newGender;
    }

    public static void setKeywords(String newKeywords) {
        keywords = newKeywords;
    }
}
