// Stand-in for the Smaato SDK's InterstitialAd: only the members this project calls.
package com.smaato.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adSpaceId;
    private final EventListener listener;
    private boolean shown;

    InterstitialAd(String adSpaceId, EventListener listener) {
        this.adSpaceId = adSpaceId;
        this.listener = listener;
    }

    public String getCreativeId() {
        return "creative-" + adSpaceId;
    }

    /** Shows the ad once: opened, impression, then closed right after; a second show is an error. */
    public void showAd(Activity activity) {
        if (shown) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdError(InterstitialAd.this, InterstitialError.AD_UNLOADED);
                }
            });
            return;
        }
        shown = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpened(InterstitialAd.this);
                listener.onAdImpression(InterstitialAd.this);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed(InterstitialAd.this);
            }
        });
    }
}
