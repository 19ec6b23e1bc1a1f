// Stand-in for the AppLovin SDK's AppLovinAdRewardListener: only the members this project calls.
package com.applovin.sdk;

import java.util.Map;

/** Reports the outcome of a rewarded ad's reward check; the map holds "currency" and "amount". */
public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);
}
