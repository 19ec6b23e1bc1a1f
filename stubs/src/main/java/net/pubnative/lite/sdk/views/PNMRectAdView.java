// Stand-in for the Verve HyBid SDK's PNMRectAdView (300x250 banner): only the members this project calls.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNMRectAdView extends PNAdView {
    public PNMRectAdView(Context context) {
        super(context);
    }
}
