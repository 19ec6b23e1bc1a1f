// Stand-in for Google Mobile Ads' (older) mediation.VersionInfo: only the members this project calls.
package com.google.android.gms.ads.mediation;

/** The older name of com.google.android.gms.ads.VersionInfo; usable wherever that is expected. */
public class VersionInfo extends com.google.android.gms.ads.VersionInfo {
    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        super(majorVersion, minorVersion, microVersion);
    }
}
