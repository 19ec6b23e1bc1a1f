// Stand-in for Prebid Mobile's RewardedVideoAdUnit: only the members this project calls.
package org.prebid.mobile;

/** A Prebid rewarded video ad unit; see AdUnit for fetchDemand. */
public class RewardedVideoAdUnit extends VideoBaseAdUnit {
    public RewardedVideoAdUnit(String configId) {
        super(configId);
    }
}
