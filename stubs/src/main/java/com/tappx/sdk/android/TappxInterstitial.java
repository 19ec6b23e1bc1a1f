// Stand-in for the Tappx SDK's TappxInterstitial: only the members this project calls.
package com.tappx.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TappxInterstitial {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String appKey;
    private TappxInterstitialListener listener;
    private boolean autoShowWhenReady = true;
    private volatile boolean ready;
    private boolean destroyed;

    public TappxInterstitial(Context context, String appKey) {
        this.appKey = appKey;
    }

    public void setAutoShowWhenReady(boolean autoShow) {
        this.autoShowWhenReady = autoShow;
    }

    public void setListener(TappxInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        final TappxAdError error = TappxAdError.forKey(appKey);
        ready = false;
        mainHandler.post(() -> {
            if (destroyed) return;
            TappxInterstitialListener l = listener;
            if (error != null) {
                if (l != null) l.onInterstitialLoadFailed(this, error);
                return;
            }
            ready = true;
            if (l != null) l.onInterstitialLoaded(this);
            if (autoShowWhenReady) show();
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad: reports it shown, then dismissed. */
    public void show() {
        // Nothing is displayed and both callbacks follow at once, whereas the Tappx SDK shows a
        // full-screen ad and reports dismissal only when the user closes it.
        if (!ready || destroyed) return;
        ready = false;
        mainHandler.post(() -> {
            TappxInterstitialListener l = listener;
            if (destroyed || l == null) return;
            l.onInterstitialShown(this);
            l.onInterstitialDismissed(this);
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
