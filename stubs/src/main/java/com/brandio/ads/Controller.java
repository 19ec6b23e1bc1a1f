// Stand-in for the Display.io SDK's Controller: only the members this project calls.
package com.brandio.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brandio.ads.ads.AdUnitType;
import com.brandio.ads.exceptions.DIOError;
import com.brandio.ads.exceptions.DioSdkException;
import com.brandio.ads.listeners.SdkInitListener;
import com.brandio.ads.placements.BannerPlacement;
import com.brandio.ads.placements.InlinePlacement;
import com.brandio.ads.placements.InterscrollerPlacement;
import com.brandio.ads.placements.InterstitialPlacement;
import com.brandio.ads.placements.MediumRectanglePlacement;
import com.brandio.ads.placements.Placement;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Without a server, the kind of a placement is read from its id: an id containing "interstitial",
 * "rewarded" or "video" is an interstitial placement, "mrec" or "medium" a medium rectangle,
 * "interscroller" an interscroller, "inline" an inline placement, and any other id a banner.
 */
public class Controller {

    private static final Controller INSTANCE = new Controller();

    private final Map<String, Placement> placements = new ConcurrentHashMap<>();
    private volatile String appId;
    private volatile boolean multipleProcessApp;

    public static Controller getInstance() {
        return INSTANCE;
    }

    public void setMultipleProcessApp(boolean multipleProcessApp) {
        // Only stored; this stub never reads it.
        this.multipleProcessApp = multipleProcessApp;
    }

    /** Accepts any non-empty app id; the result is reported on the main looper. */
    public void init(Context context, final String appId, final SdkInitListener listener) {
        final boolean valid = context != null && appId != null && !appId.isEmpty();
        if (valid) this.appId = appId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (valid) {
                listener.onInit();
            } else {
                listener.onInitError(new DIOError(DIOError.INVALID_APP_ID, "Invalid app id"));
            }
        });
    }

    public boolean isInitialized() {
        return appId != null;
    }

    public Placement getPlacement(String placementId) throws DioSdkException {
        checkId(placementId);
        // The SDK gets placement settings from its servers. Here the kind is read from the id
        // text, and one object is kept for each id.
        return placements.computeIfAbsent(placementId, Controller::createPlacement);
    }

    public Placement getInlineSubPlacement(String placementId, AdUnitType type) throws DioSdkException {
        checkId(placementId);
        if (type == null) throw new DioSdkException("No ad unit type");
        switch (type) {
            case INTERSCROLLER:
                return new InterscrollerPlacement(placementId);
            case INLINE:
            default:
                return new InlinePlacement(placementId);
        }
    }

    private void checkId(String placementId) throws DioSdkException {
        if (!isInitialized()) throw new DioSdkException("The SDK is not initialized");
        if (placementId == null || placementId.isEmpty()) throw new DioSdkException("Unknown placement id");
    }

    private static Placement createPlacement(String id) {
        String lower = id.toLowerCase(Locale.ROOT);
        if (lower.contains("interstitial") || lower.contains("rewarded") || lower.contains("video")) {
            return new InterstitialPlacement(id);
        }
        if (lower.contains("mrec") || lower.contains("medium")) return new MediumRectanglePlacement(id);
        if (lower.contains("interscroller")) return new InterscrollerPlacement(id);
        if (lower.contains("inline")) return new InlinePlacement(id);
        return new BannerPlacement(id);
    }
}
