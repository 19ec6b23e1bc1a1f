// Stand-in for the Tappx SDK's TappxBanner: only the members this project calls.
package com.tappx.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class TappxBanner extends FrameLayout {

    public enum AdSize {
        BANNER_320x50,
        BANNER_728x90,
        BANNER_300x250
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String appKey;
    private AdSize adSize;
    private TappxBannerListener listener;
    private boolean autoRefresh = true;
    private boolean loaded;
    private boolean destroyed;

    public TappxBanner(Context context, String appKey) {
        super(context);
        this.appKey = appKey;
        super.setOnClickListener(v -> {
            TappxBannerListener l = listener;
            if (loaded && !destroyed && l != null) l.onBannerClicked(this);
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setListener(TappxBannerListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean enabled) {
        this.autoRefresh = enabled;
    }

    /**
     * Requests nothing and adds no view: any non-empty key with a size set reports loaded, whereas
     * the Tappx SDK fetches an ad and can fail when none is served.
     */
    public void loadAd(AdRequest adRequest) {
        TappxAdError keyError = TappxAdError.forKey(appKey);
        final TappxAdError error = keyError != null ? keyError
                : adSize == null ? new TappxAdError(TappxAdError.NO_SIZE, "No banner size set") : null;
        loaded = false;
        mainHandler.post(() -> {
            TappxBannerListener l = listener;
            if (destroyed || l == null) return;
            if (error != null) {
                l.onBannerLoadFailed(this, error);
            } else {
                loaded = true;
                l.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        removeAllViews();
    }
}
