// Stand-in for Meta Audience Network's NativeAdListener: only the members this project calls.
package com.facebook.ads;

/** Reports a native ad's load, media download and interactions. */
public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
