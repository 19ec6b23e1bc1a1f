// Stand-in for the Display.io SDK's BannerContainer: only the members this project calls.
package com.brandio.ads.containers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brandio.ads.ads.Ad;

public class BannerContainer {

    protected final Ad ad;

    public BannerContainer(Ad ad) {
        this.ad = ad;
    }

    /** A view the app lays out, for bindTo() to fill with the ad. */
    public static ViewGroup getAdView(Context context) {
        return new FrameLayout(context);
    }

    /** Puts the ad into the view; the ad then reports itself shown and reports clicks on the view. */
    public void bindTo(ViewGroup adView) {
        if (adView == null || ad == null) return;
        // The creative is a blank view here, while the SDK renders the served ad.
        View creative = new View(adView.getContext());
        creative.setOnClickListener(v -> ad.reportClicked());
        adView.removeAllViews();
        adView.addView(creative, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ad.reportShownInView();
    }
}
