// Stand-in for the Tappx SDK's TappxRewardedVideoListener: only the members this project calls.
package com.tappx.sdk.android;

public interface TappxRewardedVideoListener {
    void onRewardedVideoLoaded(TappxRewardedVideo video);

    void onRewardedVideoLoadFailed(TappxRewardedVideo video, TappxAdError error);

    default void onRewardedVideoStart(TappxRewardedVideo video) {
    }

    default void onRewardedVideoPlaybackFailed(TappxRewardedVideo video) {
    }

    default void onRewardedVideoClicked(TappxRewardedVideo video) {
    }

    default void onRewardedVideoCompleted(TappxRewardedVideo video) {
    }

    default void onRewardedVideoClosed(TappxRewardedVideo video) {
    }
}
