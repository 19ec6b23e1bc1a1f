// Stand-in for the Smaato SDK's Interstitial loader: only the members this project calls.
package com.smaato.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.core.ad.KeyValuePairs;

public final class Interstitial {
    private static volatile KeyValuePairs keyValuePairs;

    private Interstitial() {
    }

    public static void setKeyValuePairs(KeyValuePairs pairs) {
        keyValuePairs = pairs;
    }

    /** Answers on the main thread: an empty ad space ID fails, anything else loads. */
    public static void loadAd(final String adSpaceId, final EventListener eventListener) {
        // Loads without an ad request, unlike the Smaato SDK; the pairs from setKeyValuePairs go
        // nowhere.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adSpaceId == null || adSpaceId.trim().isEmpty()) {
                    eventListener.onAdFailedToLoad(
                            new InterstitialRequestError(InterstitialError.INVALID_REQUEST, adSpaceId));
                } else {
                    eventListener.onAdLoaded(new InterstitialAd(adSpaceId, eventListener));
                }
            }
        });
    }
}
