// Stand-in for the Unity Ads SDK's banners.BannerView: only the members this project calls.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view for one placement. load() answers through the listener on the main looper: an empty
 * or null placement id fails, otherwise the banner loads and is reported shown.
 */
public class BannerView extends FrameLayout {

    /** Reports a banner's load and interactions. */
    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerShown(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public String getPlacementId() {
        return placementId;
    }

    public UnityBannerSize getSize() {
        return size;
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            IListener l = listener;
            if (destroyed || l == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                l.onBannerFailedToLoad(this, new BannerErrorInfo("Placement id is empty", "NO_FILL"));
            } else {
                // Any non-empty id loads, and shown follows at once, whether or not the view is on
                // screen; the real SDK can fail a valid id with no fill.
                l.onBannerLoaded(this);
                l.onBannerShown(this);
            }
        });
    }

    /** Reports a click on the banner, as a user's tap would. */
    public void performAdClick() {
        IListener l = listener;
        if (!destroyed && l != null) {
            l.onBannerClick(this);
            l.onBannerLeftApplication(this);
        }
    }

    /** Stops all further callbacks and removes the banner's content. */
    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
