// Stand-in for the Ogury SDK's OguryBannerAdView: only the members this project calls.
package com.ogury.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class OguryBannerAdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final OguryBannerAdSize adSize;
    private OguryBannerAdViewListener listener;
    private boolean loaded;
    private boolean impressionReported;
    private boolean destroyed;

    public OguryBannerAdView(Context context, String adUnitId, OguryBannerAdSize adSize) {
        super(context);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        super.setOnClickListener(v -> {
            OguryBannerAdViewListener l = listener;
            if (loaded && !destroyed && l != null) l.onAdClicked(this);
        });
    }

    public void setListener(OguryBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        final OguryAdError error = adSize == null
                ? new OguryAdError(OguryAdError.INVALID_AD_UNIT_ID, "No banner size")
                : OguryAdError.forLoad(adUnitId);
        loaded = false;
        impressionReported = false;
        mainHandler.post(() -> {
            OguryBannerAdViewListener l = listener;
            if (destroyed || l == null) return;
            if (error != null) {
                l.onAdError(this, error);
                return;
            }
            // No creative is added here, so the view stays empty; the Ogury SDK fills the banner
            // with the ad it loaded.
            loaded = true;
            l.onAdLoaded(this);
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) mainHandler.post(this::reportImpression);
    }

    private void reportImpression() {
        OguryBannerAdViewListener l = listener;
        if (impressionReported || destroyed || l == null) return;
        impressionReported = true;
        l.onAdImpression(this);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        removeAllViews();
    }
}
