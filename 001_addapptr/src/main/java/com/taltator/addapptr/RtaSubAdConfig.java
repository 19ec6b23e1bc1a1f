/*
 * Builds an AdConfig whose values are taken one by one from an existing config, and keeps the
 * CombinedRtaAdConfig that groups it, so code holding only the copy can reach that combined config
 * through getParent.
 */
package com.taltator.addapptr;

import androidx.annotation.NonNull;

import com.taltator.addapptr.config.AdConfig;

/**
 * {@link com.taltator.addapptr.config.AdConfig} copied from an original AdConfig object.
 * Keeps a reference to the parent {@link CombinedRtaAdConfig} it belongs to.
 */
final class RtaSubAdConfig extends AdConfig {
    @NonNull
    private final CombinedRtaAdConfig parent;

    RtaSubAdConfig(@NonNull final AdConfig originalConfig, @NonNull final CombinedRtaAdConfig parent) {
        // Each getter value from the original is passed by position, so the argument order has to
        // follow the superclass constructor.
        super(originalConfig.getSize(),
                originalConfig.getNetwork(),
                originalConfig.getAdId(),
                originalConfig.getPriority(),
                originalConfig.getPercentage(),
                originalConfig.getPlacementName(),
                originalConfig.getBannerSize(),
                originalConfig.getMediationType(),
                originalConfig.getRtaPriceFactor(),
                originalConfig.isDirectDeal());

        this.parent = parent;
    }

    @NonNull
    public final CombinedRtaAdConfig getParent() {
        return parent;
    }
}
