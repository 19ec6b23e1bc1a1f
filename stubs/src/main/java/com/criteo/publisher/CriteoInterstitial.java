// Stand-in for the Criteo SDK's CriteoInterstitial: only the members this project calls.
package com.criteo.publisher;

import android.os.Handler;
import android.os.Looper;

public class CriteoInterstitial {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CriteoInterstitialAdListener listener;
    private boolean adLoaded;

    public CriteoInterstitial() {
    }

    public void setCriteoInterstitialAdListener(CriteoInterstitialAdListener listener) {
        this.listener = listener;
    }

    /** A fresh bid loads; a null or already used bid fails with no fill. */
    public void loadAd(final Bid bid) {
        final boolean usable = bid != null && bid.consume();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adLoaded = usable;
                CriteoInterstitialAdListener current = listener;
                if (current == null) {
                    return;
                }
                if (usable) {
                    current.onAdReceived(CriteoInterstitial.this);
                } else {
                    current.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /** Shows the loaded ad: opened, then closed right after. */
    public void show() {
        if (!adLoaded) {
            return;
        }
        // Unlike the SDK, no fullscreen screen is opened here; the listener only hears opened,
        // then closed.
        adLoaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CriteoInterstitialAdListener current = listener;
                if (current != null) {
                    current.onAdOpened();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CriteoInterstitialAdListener current = listener;
                if (current != null) {
                    current.onAdClosed();
                }
            }
        });
    }
}
