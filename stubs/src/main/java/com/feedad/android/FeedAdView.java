// Stand-in for the FeedAd SDK's FeedAdView: only the members this project calls.
package com.feedad.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class FeedAdView extends FrameLayout {

    private final String placementId;
    private boolean showLoadingIndicator = true;

    public FeedAdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        // No ad plays in this view; a tap only reports onOpened while the placement is active.
        super.setOnClickListener(v -> {
            if (FeedAd.isActive(this.placementId)) FeedAd.notifyOpened(this.placementId);
        });
    }

    public void setShowLoadingIndicator(boolean show) {
        this.showLoadingIndicator = show;
    }

    public void setShutterDrawable(Drawable drawable) {
        setBackground(drawable);
    }
}
