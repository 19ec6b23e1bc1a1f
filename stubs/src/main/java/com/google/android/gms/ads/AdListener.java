// Stand-in for Google Mobile Ads' AdListener: only the members this project calls.
package com.google.android.gms.ads;

/** Events of a banner or native ad; every callback does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
