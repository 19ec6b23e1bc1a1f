// Stand-in for the AppLovin SDK's AppLovinAdService: only the members this project calls.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads ads and answers through the listener on the main looper. A load before
 * AppLovinSdk.initialize has completed fails with SDK_DISABLED; a load for an empty or null zone id
 * fails with NO_FILL; anything else receives an ad.
 */
public class AppLovinAdService {
    public static final int NO_FILL = 204;
    public static final int SDK_DISABLED = -22;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    /** Loads a zone-less ad of the given size. */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        load(size, null, false, listener);
    }

    /** Loads an ad for zoneId. */
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(AppLovinAdSize.INTERSTITIAL, zoneId, true, listener);
    }

    private void load(final AppLovinAdSize size, final String zoneId, final boolean zoned, final AppLovinAdLoadListener listener) {
        // Nothing is fetched here: the answer is decided on the main thread from the SDK state and
        // the zone ID alone, while the real service requests an ad over the network.
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!sdk.isInitialized()) {
                listener.failedToReceiveAd(SDK_DISABLED);
            } else if (zoned && (zoneId == null || zoneId.isEmpty())) {
                listener.failedToReceiveAd(NO_FILL);
            } else {
                listener.adReceived(new AppLovinAd(size, zoneId));
            }
        });
    }
}
