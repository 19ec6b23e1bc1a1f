// Stand-in for the Criteo SDK's CriteoBannerView: only the members this project calls.
package com.criteo.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class CriteoBannerView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CriteoBannerAdListener listener;
    private boolean destroyed;

    public CriteoBannerView(Context context) {
        super(context);
        // No creative is rendered. A tap on the empty frame reports a click and then leaving the
        // app.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CriteoBannerAdListener current = listener;
                if (current != null) {
                    current.onAdClicked();
                    current.onAdLeftApplication();
                }
            }
        });
    }

    public void setCriteoBannerAdListener(CriteoBannerAdListener listener) {
        this.listener = listener;
    }

    /** A fresh bid loads; a null or already used bid fails with no fill. */
    public void loadAd(final Bid bid) {
        final boolean usable = bid != null && bid.consume();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CriteoBannerAdListener current = listener;
                if (destroyed || current == null) {
                    return;
                }
                if (usable) {
                    current.onAdReceived(CriteoBannerView.this);
                } else {
                    current.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
