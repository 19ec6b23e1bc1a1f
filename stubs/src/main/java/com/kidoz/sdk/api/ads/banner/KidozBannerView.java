// Stand-in for the Kidoz SDK's KidozBannerView: only the members this project calls.
package com.kidoz.sdk.api.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.kidoz.sdk.api.Kidoz;
import com.kidoz.sdk.api.general.KidozError;

public class KidozBannerView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerAdCallback listener;
    private boolean loaded;
    private boolean destroyed;

    public KidozBannerView(Context context) {
        super(context);
    }

    public void setKidozBannerListener(BannerAdCallback listener) {
        this.listener = listener;
    }

    /** Lays the banner out inside this view without showing it yet. */
    public void setLayoutWithoutShowing() {
        setVisibility(View.INVISIBLE);
    }

    public void load() {
        loaded = false;
        mainHandler.post(() -> {
            BannerAdCallback l = listener;
            if (destroyed || l == null) return;
            if (!Kidoz.isInitialised()) {
                l.onAdFailedToLoad(new KidozError(KidozError.SDK_NOT_INITIALIZED, "Kidoz SDK is not initialized"));
                return;
            }
            // No ad is fetched and no child view is added, so the banner stays empty, unlike
            // Kidoz, which fills it with the served banner.
            loaded = true;
            l.onAdLoaded();
        });
    }

    /** Shows the loaded banner: reports it shown and its impression. */
    public void show() {
        final boolean wasLoaded = loaded;
        if (wasLoaded) setVisibility(View.VISIBLE);
        mainHandler.post(() -> {
            BannerAdCallback l = listener;
            if (destroyed || l == null) return;
            if (!wasLoaded) {
                l.onAdFailedToShow(new KidozError(KidozError.NO_AD_LOADED, "No banner loaded"));
                return;
            }
            l.onAdShown();
            l.onAdImpression();
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        removeAllViews();
    }
}
