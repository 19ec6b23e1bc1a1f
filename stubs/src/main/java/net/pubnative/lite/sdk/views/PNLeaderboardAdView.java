// Stand-in for the Verve HyBid SDK's PNLeaderboardAdView (728x90 banner): only the members this project calls.
package net.pubnative.lite.sdk.views;

import android.content.Context;

public class PNLeaderboardAdView extends PNAdView {
    public PNLeaderboardAdView(Context context) {
        super(context);
    }
}
