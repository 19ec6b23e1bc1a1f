// Stand-in for the AppLovin SDK's AppLovinAdLoadListener: only the members this project calls.
package com.applovin.sdk;

/** Answers a load: the ad, or an error code. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
