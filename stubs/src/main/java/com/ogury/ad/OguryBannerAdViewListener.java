// Stand-in for the Ogury SDK's OguryBannerAdViewListener: only the members this project calls.
package com.ogury.ad;

public interface OguryBannerAdViewListener {
    void onAdLoaded(OguryBannerAdView bannerAdView);

    void onAdError(OguryBannerAdView bannerAdView, OguryAdError error);

    default void onAdClicked(OguryBannerAdView bannerAdView) {
    }

    default void onAdImpression(OguryBannerAdView bannerAdView) {
    }

    default void onAdClosed(OguryBannerAdView bannerAdView) {
    }
}
