// Stand-in for Google Mobile Ads' NativeAdView: only the members this project calls.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layout a native ad is registered with; it holds the app's own asset views, records the ad's impression and reports their clicks. */
public class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // Any tap on the whole layout counts as a click here, not only taps on registered asset
        // views.
        setOnClickListener(nativeAd == null ? null : view -> nativeAd.click());
        if (nativeAd != null) nativeAd.recordImpression();
    }

    public void destroy() {
        nativeAd = null;
    }
}
