// Stand-in for the Digital Turbine (Inneractive) SDK's InneractiveFullScreenAdRewardedListener: only the members this project calls.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot adSpot);
}
