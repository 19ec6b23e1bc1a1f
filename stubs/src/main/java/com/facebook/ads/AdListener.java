// Stand-in for Meta Audience Network's AdListener: only the members this project calls.
package com.facebook.ads;

/** Reports an ad's load and interactions. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
