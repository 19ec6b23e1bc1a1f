// Stand-in for Meta Audience Network's NativeAd: only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A native ad. loadAd(config) answers through the config's listener on the main looper (see
 * AdLoader), then reports its media downloaded. Once loaded, its texts are built from the placement
 * id. registerViewForInteraction logs the impression and reports a click on the view as onAdClicked.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private final AdLoader loader;
    private NativeAdListener listener;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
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

    public String getAdHeadline() {
        // Real native ads return the advertiser's own texts, not these made-up strings.
        return isAdLoaded() ? "Ad " + placementId : null;
    }

    public String getAdBodyText() {
        return isAdLoaded() ? "Native ad for placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return isAdLoaded() ? "Learn more" : null;
    }

    public String getAdvertiserName() {
        return isAdLoaded() ? "Advertiser" : null;
    }

    public NativeLoadAdConfigBuilder buildLoadAdConfig() {
        return new NativeLoadAdConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config == null ? null : config.listener;
        final NativeAdListener l = listener;
        // No request is made: any non-empty placement id loads, and media download is reported at
        // once rather than after fetching.
        loader.load(l, null, () -> {
            if (l != null) {
                l.onMediaDownloaded(this);
            }
        });
    }

    /**
     * Tracks view for this ad: the impression is logged and a click on view is reported. mediaView
     * and iconView, when given, are where the ad's image and icon go.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView) {
        unregisterView();
        if (view == null || !isAdLoaded()) {
            return;
        }
        // mediaView and iconView are never used here, while the real SDK renders the ad's media
        // and icon into them.
        registeredView = view;
        view.setOnClickListener(v -> {
            NativeAdListener l = listener;
            if (l != null && !loader.isDestroyed()) {
                l.onAdClicked(this);
            }
        });
        loader.post(() -> {
            NativeAdListener l = listener;
            if (l != null && registeredView == view) {
                l.onLoggingImpression(this);
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    @Override
    public void destroy() {
        unregisterView();
        loader.destroy();
        listener = null;
    }

    /** The options of one load. */
    public static final class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    /** Builds a NativeLoadAdConfig. */
    public static final class NativeLoadAdConfigBuilder {
        private NativeAdListener listener;

        NativeLoadAdConfigBuilder() {}

        public NativeLoadAdConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
