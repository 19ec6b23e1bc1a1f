// Stand-in for the Unity Ads SDK's IUnityAdsLoadListener: only the members this project calls.
package com.unity3d.ads;

/** Answers a UnityAds.load call. */
public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
