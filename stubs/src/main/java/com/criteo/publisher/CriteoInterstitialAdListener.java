// Stand-in for the Criteo SDK's CriteoInterstitialAdListener: only the members this project calls.
package com.criteo.publisher;

public interface CriteoInterstitialAdListener {
    void onAdReceived(CriteoInterstitial interstitial);

    void onAdFailedToReceive(CriteoErrorCode code);

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdClicked();
}
