// Stand-in for the FeedAd SDK's FeedAdListener: only the members this project calls.
package com.feedad.android;

public interface FeedAdListener {
    void onAdLoaded(String placementId);

    void onError(String placementId, FeedAdError error);

    default void onOpened(String placementId) {
    }

    default void onPlacementComplete(String placementId) {
    }
}
