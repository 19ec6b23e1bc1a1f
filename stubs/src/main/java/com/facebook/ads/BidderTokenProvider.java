// Stand-in for Meta Audience Network's BidderTokenProvider: only the members this project calls.
package com.facebook.ads;

import android.content.Context;

/** Gives the token a bid request carries. */
public final class BidderTokenProvider {
    private BidderTokenProvider() {}

    /** A token for this app, or null without a context. */
    public static String getBidderToken(Context context) {
        // The real SDK returns an opaque generated token, not this string.
        return context == null ? null : "meta-bidder-token-" + context.getPackageName();
    }
}
