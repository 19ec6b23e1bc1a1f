// Stand-in for the AppConsent CMP library AppConsentSDK: only the members this project calls.
package com.sfbx.appconsentv3.ui;

import android.os.Handler;
import android.os.Looper;

import com.sfbx.appconsentv3.AppConsent;
import com.sfbx.appconsentv3.ui.model.ACConfiguration;

/**
 * {@link #initialize} hands an {@link AppConsent} to its callback on the main thread. With a blank app
 * key the SDK stays uninitialized and the handed-out instance can present no notice: it fails through
 * {@code OnPresentNoticeListener.presentConsentError} and checkForUpdate's error callback.
 */
public final class AppConsentSDK {
    public interface OnInitializedListener {
        void onInitialized(AppConsent appConsent);
    }

    private static AppConsent instance;

    private AppConsentSDK() {
    }

    public static synchronized boolean isSdkInitialized() {
        return instance != null;
    }

    public static synchronized AppConsent getInstance() {
        return instance;
    }

    public static void initialize(String appKey, ACConfiguration configuration, final OnInitializedListener onReady) {
        final boolean validKey = appKey != null && !appKey.trim().isEmpty();
        final AppConsent appConsent = new AppConsent(appKey, configuration, validKey);
        if (validKey) {
            synchronized (AppConsentSDK.class) {
                instance = appConsent;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> onReady.onInitialized(appConsent));
    }
}
