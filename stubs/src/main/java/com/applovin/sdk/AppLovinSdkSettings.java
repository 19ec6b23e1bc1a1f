// Stand-in for the AppLovin SDK's AppLovinSdkSettings: only the members this project calls.
package com.applovin.sdk;

/** The SDK's mutable settings, reached through AppLovinSdk.getSettings(). */
public class AppLovinSdkSettings {
    private String userIdentifier;
    private boolean muted;
    private boolean verboseLogging;

    AppLovinSdkSettings() {}

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
