// Stand-in for the Amazon Publisher Services SDK's DTBAdView: only the members this project calls.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DTBAdView.this.listener.onAdClicked(DTBAdView.this);
                DTBAdView.this.listener.onAdLeftApplication(DTBAdView.this);
            }
        });
    }

    /** Renders the bid on the main thread: empty bid info fails, anything else loads. */
    public void fetchAd(final String bidInfo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bidInfo == null || bidInfo.trim().isEmpty()) {
                    listener.onAdFailed(DTBAdView.this);
                } else {
                    // Nothing is rendered into the view here, unlike the real DTBAdView, which
                    // shows the bid's creative.
                    listener.onAdLoaded(DTBAdView.this);
                }
            }
        });
    }
}
