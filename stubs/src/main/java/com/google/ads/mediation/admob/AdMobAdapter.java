// Stand-in for Google Mobile Ads' AdMobAdapter: only the members this project calls (its class, as the key of network extras).
package com.google.ads.mediation.admob;

/** The AdMob adapter class; requests key their AdMob extras bundle by it. */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
