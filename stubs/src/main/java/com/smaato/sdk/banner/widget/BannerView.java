// Stand-in for the Smaato SDK's BannerView: only the members this project calls.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.ad.KeyValuePairs;

public class BannerView extends FrameLayout {
    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EventListener eventListener;
    private KeyValuePairs keyValuePairs;
    private String creativeId;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventListener current = eventListener;
                // A click is only reported to the listener here; no landing page opens, as it
                // would in the Smaato SDK.
                if (current != null && creativeId != null) {
                    current.onAdClicked(BannerView.this);
                }
            }
        });
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setKeyValuePairs(KeyValuePairs keyValuePairs) {
        this.keyValuePairs = keyValuePairs;
    }

    /** How long a loaded creative may be shown before onAdTTLExpired. */
    static final long TTL_MILLIS = 5 * 60_000L;

    /**
     * Answers on the main thread: an empty ad space ID fails, anything else loads and reports its
     * impression right after, and its expiry once TTL_MILLIS have passed.
     */
    public void loadAd(final String adSpaceId, final BannerAdSize bannerAdSize) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener current = eventListener;
                if (destroyed || current == null) {
                    return;
                }
                if (adSpaceId == null || adSpaceId.trim().isEmpty() || bannerAdSize == null) {
                    creativeId = null;
                    current.onAdFailedToLoad(BannerView.this, BannerError.INVALID_REQUEST);
                    return;
                }
                // The creative ID is built from the ad space ID here, while the Smaato SDK takes
                // it from the served ad; any non-blank ID loads, and no ad request is sent.
                creativeId = "creative-" + adSpaceId;
                current.onAdLoaded(BannerView.this);
                current.onAdImpression(BannerView.this);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && eventListener != null) {
                            eventListener.onAdTTLExpired(BannerView.this);
                        }
                    }
                }, TTL_MILLIS);
            }
        });
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
