// Stand-in for the AppLovin SDK's AppLovinAd: only the members this project calls.
package com.applovin.sdk;

/** One loaded ad, made by AppLovinAdService. */
public class AppLovinAd {
    private static long nextId = 1;

    private final long adIdNumber;
    private final AppLovinAdSize size;
    private final String zoneId;

    AppLovinAd(AppLovinAdSize size, String zoneId) {
        synchronized (AppLovinAd.class) {
            this.adIdNumber = nextId++;
        }
        this.size = size;
        this.zoneId = zoneId;
    }

    public long getAdIdNumber() {
        return adIdNumber;
    }

    public AppLovinAdSize getSize() {
        return size;
    }

    /** The zone the ad was loaded for, or null for a zone-less load. */
    public String getZoneId() {
        return zoneId;
    }
}
