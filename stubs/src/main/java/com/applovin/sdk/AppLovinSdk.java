// Stand-in for the AppLovin SDK's AppLovinSdk: only the members this project calls.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one SDK instance of the process. initialize always succeeds; its listener is called on the
 * main looper.
 */
public final class AppLovinSdk {
    public static final String VERSION = "13.0.1";

    /** Called once the SDK is initialised. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService(this);
    private volatile AppLovinSdkInitializationConfiguration configuration;

    private AppLovinSdk() {}

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initialize(final AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener) {
        main.post(() -> {
            if (this.configuration == null) {
                this.configuration = configuration;
            }
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration(configuration == null ? null : configuration.getSdkKey()));
            }
        });
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
