// Stand-in for the Criteo SDK's InterstitialAdUnit: only the members this project calls.
package com.criteo.publisher.model;

public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String adUnitId) {
        super(adUnitId);
    }
}
