// Stand-in for Google Mobile Ads' AdView: only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/** An AdMob banner view; see BaseAdView for how it loads. */
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
