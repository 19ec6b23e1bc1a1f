// Stand-in for the Huawei Ads SDK's NativeView: only the members this project calls.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeView extends FrameLayout {

    private NativeAd nativeAd;

    public NativeView(Context context) {
        super(context);
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Binds the ad to this view: the view reports the impression and its clicks. */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        if (nativeAd == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(v -> {
            NativeAd ad = this.nativeAd;
            if (ad != null) ad.onClicked();
        });
        post(() -> {
            NativeAd ad = this.nativeAd;
            if (ad != null) ad.onShownIn(this);
        });
    }
}
