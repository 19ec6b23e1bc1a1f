// Stand-in for the Unity Ads SDK's IUnityAdsShowListener: only the members this project calls.
package com.unity3d.ads;

/** Reports what happens to an ad shown with UnityAds.show. */
public interface IUnityAdsShowListener {
    void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);

    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowClick(String placementId);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);
}
