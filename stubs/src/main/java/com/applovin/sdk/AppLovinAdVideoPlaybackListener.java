// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener: only the members this project calls.
package com.applovin.sdk;

/** Reports a video ad's playback. */
public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
