// Stand-in for the Ogury SDK's OguryInterstitialAd: only the members this project calls.
package com.ogury.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OguryInterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private OguryInterstitialAdListener listener;
    private volatile boolean loaded;

    public OguryInterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public OguryInterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(OguryInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final OguryAdError error = OguryAdError.forLoad(adUnitId);
        loaded = false;
        mainHandler.post(() -> {
            OguryInterstitialAdListener l = listener;
            if (error != null) {
                if (l != null) l.onAdError(this, error);
                return;
            }
            loaded = true;
            if (l != null) l.onAdLoaded(this);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: reports the impression, then the close. */
    public void show() {
        final boolean wasLoaded = loaded;
        loaded = false;
        mainHandler.post(() -> {
            OguryInterstitialAdListener l = listener;
            if (l == null) return;
            if (!wasLoaded) {
                l.onAdError(this, new OguryAdError(OguryAdError.NO_AD_LOADED, "No ad loaded"));
                return;
            }
            // Nothing is displayed in this stub, so the close follows the impression at once; the
            // Ogury SDK reports the close when the user dismisses its fullscreen ad.
            l.onAdImpression(this);
            l.onAdClosed(this);
        });
    }
}
