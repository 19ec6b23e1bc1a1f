// Stand-in for Google Mobile Ads' (older) formats.NativeAd: only the members this project calls.
package com.google.android.gms.ads.formats;

/** The older native ad API; the project only uses its Image type. */
public abstract class NativeAd {
    /** A native ad image of the older API; the same shape as nativead.NativeAd.Image. */
    public abstract static class Image extends com.google.android.gms.ads.nativead.NativeAd.Image {
    }
}
