// Stand-in for the Ogury SDK's OguryThumbnailAdListener: only the members this project calls.
package com.ogury.ad;

public interface OguryThumbnailAdListener {
    void onAdLoaded(OguryThumbnailAd ad);

    void onAdError(OguryThumbnailAd ad, OguryAdError error);

    default void onAdClicked(OguryThumbnailAd ad) {
    }

    default void onAdImpression(OguryThumbnailAd ad) {
    }

    default void onAdClosed(OguryThumbnailAd ad) {
    }
}
