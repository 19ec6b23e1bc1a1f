// Stand-in for the Verve HyBid SDK's PNBannerAdView (320x50 banner): only the members this project calls.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNBannerAdView extends PNAdView {
    public PNBannerAdView(Context context) {
        super(context);
    }
}
