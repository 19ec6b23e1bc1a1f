// Stand-in for the FeedAd SDK's interstitial request handle: only the members this project calls.
package com.feedad.android;

public class InterstitialAd {

    private volatile boolean canceled;

    InterstitialAd() {
    }

    /** Stops the request: its listener hears nothing more. */
    public void cancel() {
        canceled = true;
    }

    boolean isCanceled() {
        return canceled;
    }
}
