// Stand-in for Meta Audience Network's MediaView: only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a native ad renders its main image or video into. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
