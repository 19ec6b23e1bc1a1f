// Stand-in for the Vungle SDK's InterstitialAd: only the members this project calls.
package com.vungle.ads;

import android.content.Context;

/** A fullscreen ad for one placement; see BaseAd for how load and play answer. */
public class InterstitialAd extends BaseAd {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        // adConfig is ignored here, while the real ad applies its options.
        super(context, placementId);
    }

    public InterstitialAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void play() {
        playAd();
    }

    @Override
    BaseAdListener currentListener() {
        return adListener;
    }
}
