// Stand-in for AppLovin MAX's MaxAdListener: only the members this project calls.
package com.applovin.mediation;

/** Reports a MAX ad's load, display and interactions. */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
