// Stand-in for the Huawei Ads SDK's InterstitialAd: only the members this project calls.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adId;
    private AdListener adListener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        final int errorCode = AdParam.loadErrorCode(adId);
        loaded = false;
        mainHandler.post(() -> {
            AdListener l = adListener;
            if (errorCode >= 0) {
                if (l != null) l.onAdFailed(errorCode);
                return;
            }
            loaded = true;
            if (l != null) l.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: reports it opened, its impression, then closed. */
    public void show(Activity activity) {
        if (!loaded) return;
        loaded = false;
        // Nothing is displayed and the activity is ignored; the real SDK shows a full-screen ad
        // and reports closing only once the user dismisses it.
        mainHandler.post(() -> {
            AdListener l = adListener;
            if (l == null) return;
            l.onAdOpened();
            l.onAdImpression();
            l.onAdClosed();
        });
    }
}
