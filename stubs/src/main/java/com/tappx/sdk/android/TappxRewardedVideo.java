// Stand-in for the Tappx SDK's TappxRewardedVideo: only the members this project calls.
package com.tappx.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TappxRewardedVideo {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String appKey;
    private TappxRewardedVideoListener listener;
    private volatile boolean ready;
    private boolean destroyed;

    public TappxRewardedVideo(Context context, String appKey) {
        this.appKey = appKey;
    }

    public void setListener(TappxRewardedVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores adRequest and makes no network request: the outcome depends only on the app key, and
     * the answer comes on the next main-looper turn, while the Tappx SDK fetches an ad first.
     */
    public void loadAd(AdRequest adRequest) {
        final TappxAdError error = TappxAdError.forKey(appKey);
        ready = false;
        mainHandler.post(() -> {
            if (destroyed) return;
            TappxRewardedVideoListener l = listener;
            if (error != null) {
                if (l != null) l.onRewardedVideoLoadFailed(this, error);
                return;
            }
            ready = true;
            if (l != null) l.onRewardedVideoLoaded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Plays the loaded video: reports its start, its completion (the reward), then its close. */
    public void show() {
        final boolean wasReady = ready && !destroyed;
        ready = false;
        // Start, completion and close are reported back to back in one post, with no playback time
        // between them, unlike a real video that plays before it completes.
        mainHandler.post(() -> {
            TappxRewardedVideoListener l = listener;
            if (destroyed || l == null) return;
            if (!wasReady) {
                l.onRewardedVideoPlaybackFailed(this);
                return;
            }
            l.onRewardedVideoStart(this);
            l.onRewardedVideoCompleted(this);
            l.onRewardedVideoClosed(this);
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
