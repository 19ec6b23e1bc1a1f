// Stand-in for Meta Audience Network's AdView: only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view. loadAd(config) answers through the config's listener on the main looper (see
 * AdLoader); a loaded banner shows at once and logs its impression.
 */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private final AdLoader loader;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        this.loader = new AdLoader(this, placementId);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdInvalidated() {
        return loader.isDestroyed();
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(AdViewLoadConfig config) {
        listener = config == null ? null : config.listener;
        final AdListener l = listener;
        // This stub makes no network request: any non-empty placement id loads, whereas the real
        // SDK fetches an ad and can report no fill. The impression is also logged straight after
        // onAdLoaded here.
        loader.load(l, config == null ? null : config.bid, () -> {
            if (l != null) {
                l.onLoggingImpression(this);
            }
        });
    }

    /** Reports a click on the banner, as a user's tap would. */
    public void performAdClick() {
        AdListener l = listener;
        if (l != null && !loader.isDestroyed()) {
            l.onAdClicked(this);
        }
    }

    @Override
    public void destroy() {
        loader.destroy();
        listener = null;
        removeAllViews();
    }

    /** The options of one load. */
    public static final class AdViewLoadConfig {
        final AdListener listener;
        final String bid;

        AdViewLoadConfig(AdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    /** Builds an AdViewLoadConfig. */
    public static final class AdViewLoadConfigBuilder {
        private AdListener listener;
        private String bid;

        AdViewLoadConfigBuilder() {}

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /** The won bid's payload; the ad is then loaded from it. */
        public AdViewLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener, bid);
        }
    }
}
