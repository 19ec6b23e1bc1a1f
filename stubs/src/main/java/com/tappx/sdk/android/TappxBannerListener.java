// Stand-in for the Tappx SDK's TappxBannerListener: only the members this project calls.
package com.tappx.sdk.android;

public interface TappxBannerListener {
    void onBannerLoaded(TappxBanner banner);

    void onBannerLoadFailed(TappxBanner banner, TappxAdError error);

    default void onBannerClicked(TappxBanner banner) {
    }

    default void onBannerExpanded(TappxBanner banner) {
    }

    default void onBannerCollapsed(TappxBanner banner) {
    }
}
