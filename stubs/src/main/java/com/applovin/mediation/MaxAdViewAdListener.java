// Stand-in for AppLovin MAX's MaxAdViewAdListener: only the members this project calls.
package com.applovin.mediation;

/** Reports a MAX banner's load and interactions, including expanding and collapsing. */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
