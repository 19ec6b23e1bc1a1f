// Stand-in for the Vungle SDK's BaseAd: only the members this project calls.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One ad for one placement. load() and load(adMarkup) answer through the listener on the main
 * looper: before VungleAds.init has succeeded, for an empty or null placement id, or for an empty
 * bid markup the load fails; otherwise it loads and canPlayAd() turns true. play() of a loaded ad
 * reports start, impression, (reward,) end, and the ad then has to be loaded again.
 */
public abstract class BaseAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private volatile boolean loaded;
    private String creativeId;

    protected BaseAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public Context getContext() {
        return context;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** The loaded creative's id, or null before a load has succeeded. */
    public String getCreativeId() {
        return creativeId;
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void load() {
        load(null);
    }

    /** Loads the ad; a non-null adMarkup is a won bid's creative and must not be empty. */
    public void load(final String adMarkup) {
        main.post(() -> {
            BaseAdListener l = currentListener();
            VungleError error = null;
            if (!VungleAds.isInitialized()) {
                error = new VungleError(VungleError.SDK_NOT_INITIALIZED, "Vungle SDK is not initialized");
            } else if (placementId == null || placementId.isEmpty()) {
                error = new VungleError(VungleError.INVALID_PLACEMENT_ID, "Placement id is empty");
            } else if (adMarkup != null && adMarkup.isEmpty()) {
                error = new VungleError(VungleError.INVALID_ADM, "Bid markup is empty");
            }
            if (error != null) {
                if (l != null) {
                    l.onAdFailedToLoad(this, error);
                }
                return;
            }
            // The creative id is only the placement id with a fixed suffix, not an id from an ad
            // server.
            creativeId = placementId + "-creative";
            loaded = true;
            if (l != null) {
                l.onAdLoaded(this);
            }
        });
    }

    /** Plays a loaded ad; an ad that is not loaded reports a play failure. */
    protected void playAd() {
        final boolean wasLoaded = loaded;
        loaded = false;
        main.post(() -> {
            BaseAdListener l = currentListener();
            if (l == null) {
                return;
            }
            if (!wasLoaded) {
                l.onAdFailedToPlay(this, new VungleError(VungleError.AD_NOT_LOADED, "Ad is not loaded"));
                return;
            }
            // Start, impression, any reward and end are reported back to back in one post, with no
            // playback time between them, unlike a real ad.
            l.onAdStart(this);
            l.onAdImpression(this);
            onRewardPoint(l);
            l.onAdEnd(this);
        });
    }

    /** Runs between impression and end while playing; rewarded ads report their reward here. */
    void onRewardPoint(BaseAdListener listener) {}

    /** Reports a click on the ad, as a user's tap would. */
    public void performAdClick() {
        BaseAdListener l = currentListener();
        if (l != null) {
            l.onAdClicked(this);
            l.onAdLeftApplication(this);
        }
    }

    /** The listener answers go to, or null. */
    abstract BaseAdListener currentListener();
}
