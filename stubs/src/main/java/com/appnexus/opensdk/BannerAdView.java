// Stand-in for the Xandr (AppNexus) SDK's BannerAdView: only the members this project calls.
package com.appnexus.opensdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BannerAdView extends AdView {
    private boolean allowVideoDemand;
    private boolean allowNativeDemand;
    private boolean nativeRendering;
    private final List<AdSize> adSizes = new ArrayList<>();
    private int autoRefreshInterval;

    public BannerAdView(Context context) {
        super(context);
    }

    public boolean getAllowVideoDemand() {
        return allowVideoDemand;
    }

    public void setAllowVideoDemand(boolean allowVideoDemand) {
        this.allowVideoDemand = allowVideoDemand;
    }

    public boolean getAllowNativeDemand() {
        return allowNativeDemand;
    }

    public void setAllowNativeDemand(boolean allowNativeDemand) {
        this.allowNativeDemand = allowNativeDemand;
    }

    public void enableNativeRendering(boolean enabled) {
        this.nativeRendering = enabled;
    }

    public void setAdSize(int width, int height) {
        adSizes.clear();
        adSizes.add(new AdSize(width, height));
    }

    public void setAdSizes(List<AdSize> sizes) {
        adSizes.clear();
        adSizes.addAll(sizes);
    }

    /**
     * The interval is only stored, so a banner loads once per loadAd call here, while the real
     * BannerAdView reloads on its own at this interval.
     */
    public void setAutoRefreshInterval(int intervalMillis) {
        this.autoRefreshInterval = intervalMillis;
    }

    /** The first requested size is the one that "wins". */
    @Override
    int[] responseSize() {
        if (adSizes.isEmpty()) {
            return new int[] {0, 0};
        }
        AdSize first = adSizes.get(0);
        return new int[] {first.width(), first.height()};
    }
}
