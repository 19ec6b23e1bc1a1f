/*
 * Forwards ad events for one named placement to a Unity game object and keeps the on-screen
 * multi-size banner for that placement up to date. Each callback optionally logs and then calls
 * UnityPlayer.UnitySendMessage with the target object name held by the shared AATKitActivity, an
 * event name and a string payload. The banner and layout-parameter maps on that activity are
 * shared by every listener, each keyed by its own placement name.
 */
package com.taltator.addapptr;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every listener interface, so sticky, fullscreen, rewarded, multi-size and
 * app-open callbacks for a placement all report under the same placement name.
 */
public class AATKitListener implements StickyBannerPlacementListener,
        FullscreenPlacementListener, RewardedVideoPlacementListener, MultiSizeBannerPlacementListener,
        AppOpenPlacementListener {
    private static final String TAG = "AATKitListener";
    private final String placementName;
    private final AATKitActivity aatKitActivity;

    public AATKitListener(String placementName, AATKitActivity aatKitActivity) {
        this.placementName = placementName;
        this.aatKitActivity = aatKitActivity;
    }

    public void onHaveAd() {
        log("EventHaveAd: " + placementName);
        aatkitEvent("OnHaveAd", placementName);
    }

    @Override
    public void onHaveAdWithBannerView(BannerPlacementLayout bannerPlacementLayout) {
        log("EventHaveAdForPlacementWithBannerView: placement=" + placementName + " bannerPlacementLayout " + bannerPlacementLayout.toString());
        // Only one banner layout per placement is kept in the shared map: the old one is destroyed
        // before the new one takes its key.
        BannerPlacementLayout prevLayout = aatKitActivity.loadedMultiSizeBanners.get(this.placementName);
        if (prevLayout != null) {
            prevLayout.destroy();
        }
        aatKitActivity.loadedMultiSizeBanners.put(this.placementName, bannerPlacementLayout);
        FrameLayout mainLayout = aatKitActivity.activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Layout params are cached per placement, so values stored earlier in the shared map are
        // reused; the bottom-centred wrap-content default is created only the first time.
        FrameLayout.LayoutParams layoutParams = aatKitActivity.multiSizeLayoutParams.get(this.placementName);
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            aatKitActivity.multiSizeLayoutParams.put(this.placementName, layoutParams);
        }

        // The banner is added to the window's content FrameLayout, which sits above the app's own
        // views.
        mainLayout.addView(bannerPlacementLayout, layoutParams);
        aatkitEvent("OnHaveAdOnMultiSizeBanner", placementName);
    }

    public void onNoAd() {
        log("EventNoAds: " + placementName);
        aatkitEvent("OnNoAd", placementName);
    }

    public void onPauseForAd() {
        log("EventPauseForAd: " + placementName);
        aatkitEvent("OnPauseForAd", placementName);
    }

    public void onResumeAfterAd() {
        log("EventResumeAfterAd: " + placementName);
        aatkitEvent("OnResumeAfterAd", placementName);
    }

    /**
     * Logging happens only while the activity's debugLog flag is set.
     */
    private void log(String message) {
        if (aatKitActivity.debugLog) {
            Log.d(TAG, message);
        }
    }

    private void aatkitEvent(String eventType, String eventData) {
        // The payload is the placement name, or a JSON string for rewards.
        UnityPlayer.UnitySendMessage(aatKitActivity.aatkitObject, eventType, eventData);
    }

    @Override
    public void onUserEarnedIncentive(AATKitReward aatKitReward) {
        log("EventUserEarnedIncentive: " + placementName + " aatKitReward: " + aatKitReward);
        JSONObject incentiveDataJson = createIncentiveDataJson(aatKitReward);

        log("EventUserEarnedIncentive incentiveDataJson: " + incentiveDataJson);
        aatkitEvent("OnUserEarnedIncentive", incentiveDataJson.toString());
    }

    /**
     * With a null reward the result holds only PlacementName, for example {"PlacementName":"p"};
     * if put throws, the partly filled object is still returned.
     */
    private JSONObject createIncentiveDataJson(AATKitReward aatKitReward) {
        JSONObject incentiveDataJson = new JSONObject();
        try {
            if (aatKitReward != null) {
                JSONObject rewardJson = new JSONObject();
                rewardJson.put("Name", aatKitReward.getName());
                rewardJson.put("Value", aatKitReward.getValue());
                incentiveDataJson.put("Reward", rewardJson);
            }
            incentiveDataJson.put("PlacementName", this.placementName);
        } catch (JSONException e) {
            log("EventUserEarnedIncentive error: " + e.getMessage());
        }
        return incentiveDataJson;
    }
}
