// Stand-in for the Criteo SDK's BannerAdUnit: only the members this project calls.
package com.criteo.publisher.model;

public class BannerAdUnit extends AdUnit {
    private final AdSize size;

    public BannerAdUnit(String adUnitId, AdSize size) {
        super(adUnitId);
        this.size = size;
    }

    public AdSize getSize() {
        return size;
    }
}
