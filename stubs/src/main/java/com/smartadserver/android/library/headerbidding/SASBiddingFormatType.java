// Stand-in for the Smart AdServer SDK's SASBiddingFormatType: only the members this project calls.
package com.smartadserver.android.library.headerbidding;

public enum SASBiddingFormatType {
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
}
