// Stand-in for Google Mobile Ads' RewardItem: only the members this project calls.
package com.google.android.gms.ads.rewarded;

/** A reward: its type (name) and amount. */
public interface RewardItem {
    String getType();

    int getAmount();
}
