// Stand-in for the Smart AdServer SDK's SASBannerView: only the members this project calls.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.util.SASConfiguration;

public class SASBannerView extends FrameLayout {

    /** Told about the banner's load and what happens to it afterwards. */
    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement);

        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e);

        default void onBannerAdClicked(SASBannerView bannerView) {
        }

        default void onBannerAdExpanded(SASBannerView bannerView) {
        }

        default void onBannerAdCollapsed(SASBannerView bannerView) {
        }

        default void onBannerAdResized(SASBannerView bannerView) {
        }

        default void onBannerAdClosed(SASBannerView bannerView) {
        }

        default void onBannerAdVideoEvent(SASBannerView bannerView, int videoEvent) {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerListener bannerListener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * The context is passed only to FrameLayout.
     */
    public SASBannerView(Context context) {
        super(context);
        super.setOnClickListener(v -> {
            BannerListener listener = bannerListener;
            if (loaded && !destroyed && listener != null) {
                listener.onBannerAdClicked(this);
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public void loadAd(SASAdPlacement adPlacement) {
        final String error = adPlacement == null ? "No placement"
                : !SASConfiguration.getSharedInstance().isConfigured() ? "SDK not configured"
                : adPlacement.validationError();
        loaded = false;
        mainHandler.post(() -> {
            BannerListener listener = bannerListener;
            if (destroyed || listener == null) return;
            if (error != null) {
                listener.onBannerAdFailedToLoad(this, new Exception(error));
            } else {
                loaded = true;
                // No creative view is added to this layout, unlike the Smart SDK, which renders
                // the ad inside the banner; the ad element is a fixed 320 × 50 with no landscape
                // size.
                listener.onBannerAdLoaded(this, new SASAdElement(320, 50, 0, 0));
            }
        });
    }

    public void loadAd(SASBiddingAdResponse biddingAdResponse) {
        loadAd(biddingAdResponse == null ? null : biddingAdResponse.getAdPlacement());
    }

    public void onDestroy() {
        destroyed = true;
        bannerListener = null;
        removeAllViews();
    }
}
