// Stand-in for the Huawei Ads SDK's BannerView: only the members this project calls.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adId;
    private BannerAdSize bannerAdSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionReported;
    private boolean destroyed;
    private boolean paused;

    public BannerView(Context context) {
        super(context);
        // The whole view counts as the ad, so any tap on it reports a click.
        super.setOnClickListener(v -> {
            AdListener l = adListener;
            if (loaded && !destroyed && l != null) l.onAdClicked();
        });
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public BannerAdSize getBannerAdSize() {
        return bannerAdSize;
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        this.bannerAdSize = bannerAdSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        int code = AdParam.loadErrorCode(adId);
        if (code < 0 && bannerAdSize == null) code = AdParam.ErrorCode.INVALID_REQUEST;
        final int errorCode = code;
        loaded = false;
        impressionReported = false;
        mainHandler.post(() -> {
            AdListener l = adListener;
            if (destroyed || l == null) return;
            if (errorCode >= 0) {
                l.onAdFailed(errorCode);
                return;
            }
            // Nothing is added to the view, so a loaded banner stays blank, unlike the real one,
            // which renders the ad.
            loaded = true;
            l.onAdLoaded();
            if (isAttachedToWindow()) reportImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) mainHandler.post(this::reportImpression);
    }

    private void reportImpression() {
        AdListener l = adListener;
        if (impressionReported || destroyed || l == null) return;
        impressionReported = true;
        l.onAdImpression();
    }

    public void pause() {
        // Only sets a flag that nothing reads; the real view pauses its ad processing.
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        adListener = null;
        removeAllViews();
    }
}
