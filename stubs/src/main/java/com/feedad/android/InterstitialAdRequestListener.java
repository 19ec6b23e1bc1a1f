// Stand-in for the FeedAd SDK's InterstitialAdRequestListener: only the members this project calls.
package com.feedad.android;

public interface InterstitialAdRequestListener {
    void onAdLoaded(InterstitialAdPresenter presenter);

    void onError(FeedAdError error);
}
