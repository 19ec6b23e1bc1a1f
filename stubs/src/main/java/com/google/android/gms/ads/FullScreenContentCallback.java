// Stand-in for Google Mobile Ads' FullScreenContentCallback: only the members this project calls.
package com.google.android.gms.ads;

/** Events of a shown full-screen ad; every callback does nothing unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
