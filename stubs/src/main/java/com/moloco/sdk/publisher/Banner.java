// Stand-in for the Moloco SDK's Banner: only the members this project calls.
package com.moloco.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner view. {@link #load} succeeds for a non-empty bid response. Once loaded and attached to
 * a window it reports a successful show; a tap on it is reported as a click, and
 * {@link #destroy()} reports it hidden.
 */
public class Banner extends FrameLayout implements AdLoad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MolocoAd ad;
    private BannerAdShowListener adShowListener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    Banner(Context context, String adUnitId, int widthDp, int heightDp) {
        super(context);
        this.adUnitId = adUnitId;
        this.ad = new MolocoAd(adUnitId);
        float density = context.getResources().getDisplayMetrics().density;
        // The view holds a text label with its size instead of a creative, whereas the Moloco SDK
        // renders the ad from the bid response.
        TextView creative = new TextView(context);
        creative.setText("Moloco " + widthDp + "x" + heightDp);
        creative.setGravity(Gravity.CENTER);
        addView(creative, new LayoutParams((int) (widthDp * density), (int) (heightDp * density), Gravity.CENTER));
        setOnClickListener(v -> {
            if (loaded && !destroyed && adShowListener != null) {
                adShowListener.onAdClicked(ad);
            }
        });
    }

    public BannerAdShowListener getAdShowListener() {
        return adShowListener;
    }

    public void setAdShowListener(BannerAdShowListener listener) {
        this.adShowListener = listener;
    }

    @Override
    public void load(String bidResponse, AdLoad.Listener listener) {
        main.post(() -> {
            if (destroyed) {
                if (listener != null) {
                    listener.onAdLoadFailed(new MolocoAdError(adUnitId, MolocoAdError.ErrorType.AD_LOAD_FAILED, "Banner was destroyed"));
                }
            } else if (bidResponse == null || bidResponse.trim().isEmpty()) {
                if (listener != null) {
                    listener.onAdLoadFailed(new MolocoAdError(adUnitId, MolocoAdError.ErrorType.AD_LOAD_FAILED, "Empty bid response"));
                }
            } else {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoadSuccess(ad);
                }
                if (isAttachedToWindow()) {
                    reportShown();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return loaded && !destroyed;
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        boolean wasShown = shown;
        main.post(() -> {
            if (wasShown && adShowListener != null) {
                adShowListener.onAdHidden(ad);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            main.post(this::reportShown);
        }
    }

    private void reportShown() {
        if (shown || destroyed || !loaded) {
            return;
        }
        shown = true;
        if (adShowListener != null) {
            adShowListener.onAdShowSuccess(ad);
        }
    }
}
