// Stand-in for the Teads SDK's InReadAdView: only the members this project calls.
package tv.teads.sdk.renderer;

import android.content.Context;
import android.widget.FrameLayout;

import tv.teads.sdk.InReadAdListener;

public class InReadAdView extends FrameLayout {

    private InReadAdListener listener;
    private boolean impressionReported;

    public InReadAdView(Context context, InReadAdListener listener) {
        super(context);
        this.listener = listener;
        super.setOnClickListener(v -> {
            InReadAdListener l = this.listener;
            if (l != null) l.onAdClicked();
        });
    }

    /**
     * Reports the impression on first attach, without the Teads SDK's visibility measurement.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        InReadAdListener l = listener;
        if (!impressionReported && l != null) {
            impressionReported = true;
            post(l::onAdImpression);
        }
    }

    /** Releases the ad; the view reports nothing afterwards. */
    public void clean() {
        listener = null;
        removeAllViews();
    }
}
