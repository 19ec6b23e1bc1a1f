// Stand-in for the Vungle SDK's VungleBannerView: only the members this project calls.
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view for one placement. load() and load(adMarkup) answer through the listener as
 * BaseAd describes; a loaded banner shows at once and reports start and impression.
 */
public class VungleBannerView extends FrameLayout {
    private final VungleAdSize adSize;
    private final BannerAd ad;
    private BannerAdListener adListener;
    private boolean finished;

    public VungleBannerView(Context context, String placementId, VungleAdSize adSize) {
        super(context);
        this.adSize = adSize;
        this.ad = new BannerAd(context, placementId);
    }

    public VungleAdSize getAdSize() {
        return adSize;
    }

    public String getPlacementId() {
        return ad.getPlacementId();
    }

    public String getCreativeId() {
        return ad.getCreativeId();
    }

    public BannerAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
    }

    public void load() {
        ad.load();
    }

    public void load(String adMarkup) {
        ad.load(adMarkup);
    }

    /** Reports a click on the banner, as a user's tap would. */
    public void performAdClick() {
        ad.performAdClick();
    }

    /** Ends the banner: no callbacks after this. */
    public void finishAd() {
        finished = true;
        removeAllViews();
    }

    /** The banner's ad; it reports through the view's listener and shows itself once loaded. */
    private final class BannerAd extends BaseAd {
        BannerAd(Context context, String placementId) {
            super(context, placementId);
        }

        @Override
        BaseAdListener currentListener() {
            if (finished || adListener == null) {
                return null;
            }
            final BannerAdListener l = adListener;
            return new BaseAdListener() {
                @Override
                public void onAdLoaded(BaseAd baseAd) {
                    // Start and impression are reported together with the load, whether or not the
                    // view is attached or visible, while a real banner reports them once it is
                    // displayed.
                    l.onAdLoaded(baseAd);
                    l.onAdStart(baseAd);
                    l.onAdImpression(baseAd);
                }

                @Override
                public void onAdStart(BaseAd baseAd) {
                    l.onAdStart(baseAd);
                }

                @Override
                public void onAdImpression(BaseAd baseAd) {
                    l.onAdImpression(baseAd);
                }

                @Override
                public void onAdEnd(BaseAd baseAd) {
                    l.onAdEnd(baseAd);
                }

                @Override
                public void onAdClicked(BaseAd baseAd) {
                    l.onAdClicked(baseAd);
                }

                @Override
                public void onAdLeftApplication(BaseAd baseAd) {
                    l.onAdLeftApplication(baseAd);
                }

                @Override
                public void onAdFailedToLoad(BaseAd baseAd, VungleError adError) {
                    l.onAdFailedToLoad(baseAd, adError);
                }

                @Override
                public void onAdFailedToPlay(BaseAd baseAd, VungleError adError) {
                    l.onAdFailedToPlay(baseAd, adError);
                }
            };
        }
    }
}
