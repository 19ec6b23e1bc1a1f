// Stand-in for the Display.io SDK's InterscrollerContainer: only the members this project calls.
package com.brandio.ads.containers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brandio.ads.ads.Ad;

public class InterscrollerContainer extends InlineContainer {

    private int interscrollerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int interscrollerOffset;

    public InterscrollerContainer(Ad ad) {
        super(ad);
    }

    /** A view the app lays out, for bindTo() to fill with the ad. */
    public static ViewGroup getAdView(Context context) {
        return new FrameLayout(context);
    }

    public void setInterscrollerHeight(int height) {
        this.interscrollerHeight = height;
    }

    public void setInterscrollerOffset(int offset) {
        // Stored, but this stub never uses it for layout.
        this.interscrollerOffset = offset;
    }

    @Override
    protected int creativeHeight() {
        return interscrollerHeight;
    }
}
