// Stand-in for Prebid Mobile's InterstitialAdUnit: only the members this project calls.
package org.prebid.mobile;

/** A Prebid interstitial ad unit; see AdUnit for fetchDemand. */
public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String configId) {
        super(configId);
    }
}
