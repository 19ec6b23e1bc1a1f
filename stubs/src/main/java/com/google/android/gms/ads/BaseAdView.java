// Stand-in for Google Mobile Ads' BaseAdView (the common base of AdView and AdManagerAdView): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * A banner view. loadAd answers on the main looper: a missing ad unit id or size fails through
 * AdListener.onAdFailedToLoad, otherwise the view lays out a creative of the ad size (dp converted
 * with the display density) and reports onAdLoaded, then onAdImpression and its paid event (the
 * interstitial stand-in's paid value for the ad unit). Clicking the creative
 * reports onAdClicked, onAdOpened and onAdClosed.
 */
public abstract class BaseAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private AdRequest adRequest;
    private boolean paused;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Any number of calls is accepted here; the real view throws IllegalStateException when the ad
     * unit id is set a second time.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * The size may also be replaced between loads here; the real view throws IllegalStateException
     * once a size was already set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /** The response of the last successful load, or null before one. */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The request of the last loadAd, or null before one. */
    public AdRequest getAdRequest() {
        return adRequest;
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
        mainHandler.post(() -> performLoad(adRequest));
    }

    private void performLoad(AdRequest adRequest) {
        String unit = adUnitId;
        AdSize size = adSize;
        if (destroyed) {
            fail("The ad view has been destroyed.");
        } else if (adRequest == null) {
            fail("The ad request is null.");
        } else if (unit == null || unit.trim().isEmpty()) {
            fail("The ad unit id is missing or empty.");
        } else if (size == null) {
            fail("The ad size must be set before loadAd is called.");
        } else {
            responseInfo = ResponseInfo.forAdUnit(unit);
            layOutCreative(unit, size);
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdLoaded();
            }
            mainHandler.post(() -> {
                AdListener current = adListener;
                if (!destroyed && current != null) {
                    current.onAdImpression();
                }
                OnPaidEventListener paid = onPaidEventListener;
                if (!destroyed && paid != null) {
                    paid.onPaidEvent(InterstitialAd.paidValue(unit));
                }
            });
        }
    }

    private void fail(String message) {
        AdListener listener = adListener;
        if (listener != null) {
            listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message, AdRequest.ERROR_DOMAIN, null));
        }
    }

    private void layOutCreative(String unit, AdSize size) {
        removeAllViews();
        TextView creative = new TextView(getContext());
        creative.setText("Ad " + size + " for " + unit);
        creative.setGravity(Gravity.CENTER);
        creative.setOnClickListener(this::onCreativeClicked);
        int width = size.isFluid() ? ViewGroup.LayoutParams.MATCH_PARENT : size.getWidthInPixels(getContext());
        int height = size.isFluid() ? ViewGroup.LayoutParams.WRAP_CONTENT : size.getHeightInPixels(getContext());
        addView(creative, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    /**
     * All three events fire at once here; the real SDK calls onAdClosed only when the user comes
     * back from the opened ad.
     */
    private void onCreativeClicked(View view) {
        AdListener listener = adListener;
        if (listener != null && !destroyed) {
            listener.onAdClicked();
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }

    /**
     * This only sets a flag that loading and callbacks never read, so pausing stops nothing here;
     * the real view pauses its ad.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        adListener = null;
        onPaidEventListener = null;
    }
}
