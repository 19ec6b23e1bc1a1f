// Stand-in for the Smart AdServer SDK's SASInterstitialManager: only the members this project calls.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.util.SASConfiguration;

public class SASInterstitialManager {

    /** Told about the interstitial's load and show. */
    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager interstitialManager, SASAdElement adElement);

        void onInterstitialAdFailedToLoad(SASInterstitialManager interstitialManager, Exception e);

        default void onInterstitialAdShown(SASInterstitialManager interstitialManager) {
        }

        default void onInterstitialAdFailedToShow(SASInterstitialManager interstitialManager, Exception e) {
        }

        default void onInterstitialAdClicked(SASInterstitialManager interstitialManager) {
        }

        default void onInterstitialAdDismissed(SASInterstitialManager interstitialManager) {
        }

        default void onInterstitialAdVideoEvent(SASInterstitialManager interstitialManager, int videoEvent) {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SASAdPlacement adPlacement;
    private InterstitialListener interstitialListener;
    private SASAdStatus adStatus = SASAdStatus.NOT_AVAILABLE;
    private boolean destroyed;

    public SASInterstitialManager(Context context, SASAdPlacement adPlacement) {
        // The context is ignored.
        this.adPlacement = adPlacement;
    }

    public SASInterstitialManager(Context context, SASBiddingAdResponse biddingAdResponse) {
        this(context, biddingAdResponse == null ? null : biddingAdResponse.getAdPlacement());
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.interstitialListener = listener;
    }

    public SASAdStatus getAdStatus() {
        return adStatus;
    }

    public void loadAd() {
        final String error = adPlacement == null ? "No placement"
                : !SASConfiguration.getSharedInstance().isConfigured() ? "SDK not configured"
                : adPlacement.validationError();
        adStatus = SASAdStatus.LOADING;
        mainHandler.post(() -> {
            if (destroyed) return;
            InterstitialListener listener = interstitialListener;
            if (error != null) {
                adStatus = SASAdStatus.NOT_AVAILABLE;
                if (listener != null) listener.onInterstitialAdFailedToLoad(this, new Exception(error));
            } else {
                adStatus = SASAdStatus.READY;
                // The sizes are fixed here, while the Smart SDK takes them from the loaded
                // creative.
                if (listener != null) listener.onInterstitialAdLoaded(this, new SASAdElement(320, 480, 480, 320));
            }
        });
    }

    /** Shows the loaded ad: reports it shown, then dismissed. */
    public void show() {
        if (adStatus != SASAdStatus.READY) {
            mainHandler.post(() -> {
                InterstitialListener listener = interstitialListener;
                if (!destroyed && listener != null) {
                    listener.onInterstitialAdFailedToShow(this, new Exception("No ad ready to show"));
                }
            });
            return;
        }
        adStatus = SASAdStatus.SHOWING;
        // Nothing is displayed: shown and dismissed come in one main-thread task, while the Smart
        // SDK shows a full-screen ad and reports it dismissed only when the user closes it.
        mainHandler.post(() -> {
            InterstitialListener listener = interstitialListener;
            if (destroyed || listener == null) return;
            listener.onInterstitialAdShown(this);
            adStatus = SASAdStatus.NOT_AVAILABLE;
            listener.onInterstitialAdDismissed(this);
        });
    }

    public void onDestroy() {
        destroyed = true;
        interstitialListener = null;
        adStatus = SASAdStatus.NOT_AVAILABLE;
    }
}
