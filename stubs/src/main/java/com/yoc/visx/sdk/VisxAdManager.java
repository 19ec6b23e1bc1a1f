// Stand-in for the YOC VIS.X SDK's VisxAdManager: only the members this project calls.
package com.yoc.visx.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;

import com.yoc.visx.sdk.adview.tracker.ActionTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VisxAdManager {

    /** The currency this stand-in reports its prices in; a price is derived from the ad unit id. */
    private static final String CURRENCY = "EUR";

    public static final int ERROR_INVALID_REQUEST = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ActionTracker tracker;
    private final String adUnitId;
    private final Size[] sizes;
    private final boolean interstitial;
    private final Map<String, String> customTargetParams;
    private final FrameLayout adContainer;
    private boolean loaded;
    private boolean stopped;
    private boolean paused;

    private VisxAdManager(Builder builder) {
        this.context = builder.context;
        this.tracker = builder.tracker;
        this.adUnitId = builder.adUnitId;
        this.sizes = builder.sizes;
        this.interstitial = builder.interstitial;
        this.customTargetParams = Collections.unmodifiableMap(new HashMap<>(builder.customTargetParams));
        this.adContainer = context == null ? null : new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (loaded && !stopped && VisxAdManager.this.tracker != null) {
                    post(VisxAdManager.this.tracker::onAdViewable);
                }
            }
        };
        if (adContainer != null) {
            adContainer.setOnClickListener(v -> {
                if (loaded && !stopped && tracker != null) tracker.onAdClicked();
            });
        }
    }

    private void load() {
        final String error = context == null ? "No context"
                : adUnitId == null || adUnitId.isEmpty() ? "Invalid ad unit id"
                : sizes == null || sizes.length == 0 ? "No ad size"
                : null;
        mainHandler.post(() -> {
            if (tracker == null || stopped) return;
            tracker.onAdRequestStarted(this);
            tracker.onAdLoadingStarted(this);
            if (error != null) {
                tracker.onAdLoadingFailed(this, error, ERROR_INVALID_REQUEST, true);
                return;
            }
            loaded = true;
            // The price here comes from the ad unit id's hash, not from a served ad: floorMod
            // gives 0 to 999, so the price runs from 0.01 to 10.00 EUR, while the VIS.X SDK
            // reports the price of the ad its server returns.
            tracker.onAdResponseReceived(this, (1 + Math.floorMod(adUnitId.hashCode(), 1000)) / 100.0, CURRENCY);
            tracker.onAdSizeChanged(sizes[0].getWidth(), sizes[0].getHeight());
            tracker.onAdLoadingFinished(this, "Ad loaded");
        });
    }

    /** The view that holds the loaded ad. */
    public View getAdContainer() {
        return adContainer;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        stopped = true;
        loaded = false;
    }

    /** Shows the loaded interstitial: reports it viewable, then closed. */
    public void showModalInterstitial() {
        if (!loaded || stopped || !interstitial) return;
        loaded = false;
        mainHandler.post(() -> {
            if (tracker == null) return;
            // Viewable and closed are all reported in one pass with nothing shown; the VIS.X SDK
            // shows the interstitial and reports it closed only when the user closes it.
            tracker.onAdViewable();
            tracker.onInterstitialWillBeClosed();
            tracker.onInterstitialClosed();
            tracker.onAdClosed();
        });
    }

    public static class Builder {
        private Context context;
        private ActionTracker tracker;
        private String adUnitId;
        private Size[] sizes;
        private boolean interstitial;
        private boolean fixedSize;
        private final Map<String, String> customTargetParams = new HashMap<>();

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder callback(ActionTracker tracker) {
            this.tracker = tracker;
            return this;
        }

        public Builder visxAdUnitID(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder adSize(Size size) {
            this.sizes = size == null ? null : new Size[]{size};
            return this;
        }

        public Builder adSize(Size[] sizes) {
            this.sizes = sizes;
            return this;
        }

        public Builder fixedSize() {
            this.fixedSize = true;
            return this;
        }

        public Builder interstitial() {
            this.interstitial = true;
            return this;
        }

        public Builder customTargetParams(Map<String, String> params) {
            if (params != null) customTargetParams.putAll(params);
            return this;
        }

        /** Creates the manager and starts loading its ad; the outcome goes to the callback. */
        public VisxAdManager build() {
            VisxAdManager manager = new VisxAdManager(this);
            manager.load();
            return manager;
        }
    }
}
