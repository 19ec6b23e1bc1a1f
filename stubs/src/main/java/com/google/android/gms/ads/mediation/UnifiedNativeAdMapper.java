// Stand-in for Google Mobile Ads' (older) UnifiedNativeAdMapper: only the members this project calls.
package com.google.android.gms.ads.mediation;

/** The older name of NativeAdMapper, used by the older custom-event native API. */
public class UnifiedNativeAdMapper extends NativeAdMapper {
    public UnifiedNativeAdMapper() {
    }
}
