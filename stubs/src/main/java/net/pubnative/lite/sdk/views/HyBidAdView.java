// Stand-in for the Verve HyBid SDK's HyBidAdView: only the members this project calls.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.widget.FrameLayout;

public class HyBidAdView extends FrameLayout {
    String creativeId;

    public HyBidAdView(Context context) {
        super(context);
    }

    public String getCreativeId() {
        return creativeId;
    }
}
