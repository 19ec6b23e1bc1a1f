// Stand-in for Meta Audience Network's RewardedVideoAd: only the members this project calls.
package com.facebook.ads;

import android.content.Context;

/**
 * A rewarded video. loadAd(config) answers through the config's listener on the main looper (see
 * AdLoader). show() of a loaded ad reports impression, completed (the reward), closed and returns
 * true; it returns false when nothing is loaded.
 */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private final AdLoader loader;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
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

    public RewardedVideoLoadAdConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadAdConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config == null ? null : config.listener;
        // No request is made here: any non-empty placement id loads, while the real SDK fetches a
        // video and may report no fill.
        loader.load(listener, config == null ? null : config.bid, null);
    }

    public boolean show() {
        if (!loader.consume()) {
            return false;
        }
        final RewardedVideoAdListener l = listener;
        // No video plays: impression, completion and close come in one main-looper task, where the
        // real SDK reports them as the user watches and closes it.
        loader.post(() -> {
            if (l != null) {
                l.onLoggingImpression(this);
                l.onRewardedVideoCompleted();
                l.onRewardedVideoClosed();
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
    public static final class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;
        final String bid;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }

    /** Builds a RewardedVideoLoadAdConfig. */
    public static final class RewardedVideoLoadAdConfigBuilder {
        private RewardedVideoAdListener listener;
        private String bid;

        RewardedVideoLoadAdConfigBuilder() {}

        public RewardedVideoLoadAdConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener, bid);
        }
    }
}
