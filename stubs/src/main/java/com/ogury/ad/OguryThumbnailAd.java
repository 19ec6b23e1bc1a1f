// Stand-in for the Ogury SDK's OguryThumbnailAd: only the members this project calls.
package com.ogury.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OguryThumbnailAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private OguryThumbnailAdListener listener;
    private volatile boolean loaded;
    private int maxWidth;
    private int maxHeight;

    public OguryThumbnailAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public OguryThumbnailAdListener getListener() {
        return listener;
    }

    public void setListener(OguryThumbnailAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        load(180, 180);
    }

    public void load(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        OguryAdError error = OguryAdError.forLoad(adUnitId);
        if (error == null && (maxWidth <= 0 || maxHeight <= 0)) {
            error = new OguryAdError(OguryAdError.INVALID_AD_UNIT_ID, "Invalid thumbnail size");
        }
        final OguryAdError loadError = error;
        loaded = false;
        mainHandler.post(() -> {
            OguryThumbnailAdListener l = listener;
            if (loadError != null) {
                if (l != null) l.onAdError(this, loadError);
                return;
            }
            loaded = true;
            if (l != null) l.onAdLoaded(this);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded thumbnail: reports the impression, then the close. */
    public void show(Activity activity) {
        // This stub ignores the activity and draws nothing; the Ogury SDK shows the thumbnail as a
        // small floating window over the activity.
        final boolean wasLoaded = loaded;
        loaded = false;
        mainHandler.post(() -> {
            OguryThumbnailAdListener l = listener;
            if (l == null) return;
            if (!wasLoaded) {
                l.onAdError(this, new OguryAdError(OguryAdError.NO_AD_LOADED, "No ad loaded"));
                return;
            }
            l.onAdImpression(this);
            l.onAdClosed(this);
        });
    }
}
