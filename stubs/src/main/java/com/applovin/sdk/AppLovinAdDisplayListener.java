// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener: only the members this project calls.
package com.applovin.sdk;

/** Reports an ad being shown and hidden again. */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
