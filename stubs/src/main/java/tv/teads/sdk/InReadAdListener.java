// Stand-in for the Teads SDK's InReadAdListener: only the members this project calls.
package tv.teads.sdk;

import tv.teads.sdk.renderer.InReadAdView;

public interface InReadAdListener {
    void onAdReceived(InReadAdView adView, AdRatio adRatio);

    void onFailToReceiveAd(String failReason);

    default void onAdRatioUpdate(AdRatio adRatio) {
    }

    default void adOpportunityTrackerView(AdOpportunityTrackerView trackerView) {
    }

    default void onAdImpression() {
    }

    default void onAdClicked() {
    }

    default void onAdError(int code, String description) {
    }

    default void onAdClosed() {
    }

    default void onAdExpandedToFullscreen() {
    }

    default void onAdCollapsedFromFullscreen() {
    }
}
