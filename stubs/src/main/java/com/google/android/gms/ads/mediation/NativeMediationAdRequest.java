// Stand-in for Google Mobile Ads' NativeMediationAdRequest: only the members this project calls (none: it is passed through).
package com.google.android.gms.ads.mediation;

/** A mediated native request, as handed to an older custom event. */
public interface NativeMediationAdRequest extends MediationAdRequest {
}
