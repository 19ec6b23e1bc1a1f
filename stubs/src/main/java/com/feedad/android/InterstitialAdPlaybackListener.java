// Stand-in for the FeedAd SDK's InterstitialAdPlaybackListener: only the members this project calls.
package com.feedad.android;

public interface InterstitialAdPlaybackListener {
    default void onOpened() {
    }

    default void onPlacementComplete() {
    }

    default void onSkipped() {
    }

    default void onCanceled() {
    }

    default void onError(FeedAdError error) {
    }
}
