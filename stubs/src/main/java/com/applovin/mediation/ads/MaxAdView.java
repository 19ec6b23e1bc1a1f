// Stand-in for AppLovin MAX's MaxAdView: only the members this project calls.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

/**
 * A MAX banner view. loadAd answers the listener on the main looper: an empty or null ad unit id
 * fails with NO_FILL, otherwise the ad loads and is displayed at once.
 */
public class MaxAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAd currentAd;
    private boolean autoRefresh = true;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getAdFormat() {
        return adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /**
     * Only a flag here: nothing is ever reloaded, while real MAX banners reload on a timer when
     * auto-refresh is on.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public boolean isAutoRefreshEnabled() {
        return autoRefresh;
    }

    public void loadAd() {
        main.post(() -> {
            MaxAdViewAdListener l = listener;
            if (destroyed || l == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                l.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No fill: ad unit id is empty"));
                return;
            }
            // The ad is made locally and nothing is rendered; the real view fetches an ad over the
            // network and shows it.
            currentAd = new MaxAd(adUnitId, adFormat, adUnitId + "-creative");
            l.onAdLoaded(currentAd);
            l.onAdDisplayed(currentAd);
        });
    }

    /** Reports a click on the loaded banner, as a user's tap would. */
    public void performAdClick() {
        MaxAdViewAdListener l = listener;
        if (!destroyed && currentAd != null && l != null) {
            l.onAdClicked(currentAd);
        }
    }

    /** Stops all further callbacks; a displayed banner is reported hidden. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        MaxAdViewAdListener l = listener;
        if (currentAd != null && l != null) {
            l.onAdHidden(currentAd);
        }
        currentAd = null;
        listener = null;
        removeAllViews();
    }
}
