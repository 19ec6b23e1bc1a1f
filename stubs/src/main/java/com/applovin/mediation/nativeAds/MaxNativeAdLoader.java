// Stand-in for AppLovin MAX's MaxNativeAdLoader: only the members this project calls.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads native ads for one ad unit id and renders them. loadAd answers the listener on the main
 * looper: an empty or null ad unit id fails with NO_FILL, otherwise an ad loads (without a view).
 * render puts a loaded ad into a MaxNativeAdView, whose clicks are then reported.
 */
public class MaxNativeAdLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Set<MaxAd> liveAds = new HashSet<>();
    private MaxNativeAdListener listener;
    private volatile boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, AppLovinSdk sdk, Context context) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            MaxNativeAdListener l = listener;
            if (destroyed || l == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                l.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill: ad unit id is empty"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, adUnitId + "-creative");
            synchronized (liveAds) {
                liveAds.add(ad);
            }
            l.onNativeAdLoaded(null, ad);
        });
    }

    /** Renders ad into view; false when ad was not loaded by this loader or was destroyed. */
    public boolean render(MaxNativeAdView view, final MaxAd ad) {
        synchronized (liveAds) {
            if (destroyed || view == null || ad == null || !liveAds.contains(ad)) {
                return false;
            }
        }
        view.setOnClickListener(v -> {
            MaxNativeAdListener l = listener;
            boolean live;
            synchronized (liveAds) {
                live = liveAds.contains(ad);
            }
            if (!destroyed && live && l != null) {
                l.onNativeAdClicked(ad);
            }
        });
        return true;
    }

    public void destroy(MaxAd ad) {
        synchronized (liveAds) {
            liveAds.remove(ad);
        }
    }

    public void destroy() {
        destroyed = true;
        synchronized (liveAds) {
            liveAds.clear();
        }
        listener = null;
    }
}
