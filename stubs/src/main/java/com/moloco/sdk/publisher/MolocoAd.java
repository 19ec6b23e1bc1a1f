// Stand-in for the Moloco SDK's MolocoAd: only the members this project calls.
package com.moloco.sdk.publisher;

public final class MolocoAd {
    private final String adUnitId;

    public MolocoAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String toString() {
        return "MolocoAd(" + adUnitId + ")";
    }
}
