// Stand-in for the Kidoz SDK's BannerAdCallback: only the members this project calls.
package com.kidoz.sdk.api.ads.banner;

import com.kidoz.sdk.api.general.KidozError;

public interface BannerAdCallback {
    void onAdLoaded();

    void onAdFailedToLoad(KidozError error);

    default void onAdShown() {
    }

    default void onAdFailedToShow(KidozError error) {
    }

    default void onAdImpression() {
    }

    default void onAdClosed() {
    }
}
