// Stand-in for Meta Audience Network's InterstitialAd: only the members this project calls.
package com.facebook.ads;

import android.content.Context;

/**
 * A fullscreen ad. loadAd(config) answers through the config's listener on the main looper (see
 * AdLoader). show() of a loaded ad reports displayed, impression, dismissed and returns true; it
 * returns false when nothing is loaded.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private final AdLoader loader;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
        this.loader = new AdLoader(this, placementId);
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return loader.isDestroyed();
    }

    public boolean isAdLoaded() {
        return loader.isLoaded();
    }

    public InterstitialLoadAdConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadAdConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config == null ? null : config.listener;
        // No request is made here: any non-empty placement id loads, while the real SDK fetches an
        // ad and may report no fill.
        loader.load(listener, config == null ? null : config.bid, null);
    }

    public boolean show() {
        if (!loader.consume()) {
            return false;
        }
        final InterstitialAdListener l = listener;
        // Unlike the real SDK, no fullscreen activity opens and no user closes it: displayed,
        // impression and dismissed all come in one main-looper task.
        loader.post(() -> {
            if (l != null) {
                l.onInterstitialDisplayed(this);
                l.onLoggingImpression(this);
                l.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        loader.destroy();
        listener = null;
    }

    /** The options of one load. */
    public static final class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;
        final String bid;

        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    /** Builds an InterstitialLoadAdConfig. */
    public static final class InterstitialLoadAdConfigBuilder {
        private InterstitialAdListener listener;
        private String bid;

        InterstitialLoadAdConfigBuilder() {}

        public InterstitialLoadAdConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, bid);
        }
    }
}
