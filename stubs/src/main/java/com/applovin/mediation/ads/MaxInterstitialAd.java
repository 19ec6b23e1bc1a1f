// Stand-in for AppLovin MAX's MaxInterstitialAd: only the members this project calls.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

/**
 * A MAX interstitial. loadAd answers the listener on the main looper: an empty or null ad unit id
 * fails with NO_FILL, otherwise the ad loads and isReady() turns true. showAd of a ready ad reports
 * displayed then hidden; without one it reports a display failure.
 */
public class MaxInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;
    private volatile MaxAd loadedAd;
    private volatile boolean destroyed;

    /**
     * The sdk and activity are ignored here.
     */
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void loadAd() {
        main.post(() -> {
            MaxAdListener l = listener;
            if (destroyed || l == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                l.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill: ad unit id is empty"));
                return;
            }
            loadedAd = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, adUnitId + "-creative");
            l.onAdLoaded(loadedAd);
        });
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        main.post(() -> {
            MaxAdListener l = listener;
            if (destroyed || l == null) {
                return;
            }
            if (ad == null) {
                l.onAdDisplayFailed(new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL, null), new MaxError(MaxError.NOT_READY, "Ad is not ready"));
                return;
            }
            // Nothing is shown: hidden follows displayed at once, whereas the real ad stays up
            // until the user closes it.
            l.onAdDisplayed(ad);
            l.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        listener = null;
    }
}
