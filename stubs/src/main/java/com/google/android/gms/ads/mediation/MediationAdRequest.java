// Stand-in for Google Mobile Ads' MediationAdRequest: only the members this project calls (none: it is passed through).
package com.google.android.gms.ads.mediation;

/** The targeting of a mediated request, as handed to an older custom event. */
public interface MediationAdRequest {
}
