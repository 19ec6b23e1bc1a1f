/*
 * Relays ad-placement callbacks to a Unity game object through UnitySendMessage, each event
 * carrying the placement name given at construction rather than anything read from the callback's
 * placement argument. Multi-size banner loads also change shared state on the AATKitActivity: any
 * banner already stored for the placement is destroyed and replaced, and the new view is added to
 * the activity's content frame. Reward callbacks send a JSON string instead of the plain name.
 */
package com.taltator.addapptr;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AATKitListener implements StickyBannerPlacementListener, FullscreenPlacementListener, RewardedVideoPlacementListener,
        MultiSizeBannerPlacementListener, AppOpenPlacementListener {

    private static final String TAG = "AATKitListener";

    /**
     * Used as the message value for most events and as the key into the activity's banner and
     * layout-parameter maps.
     */
    private final String placementName;
    private final AATKitActivity aatKitActivity;

    public AATKitListener(String placementName, AATKitActivity aatKitActivity) {
        this.placementName = placementName;
        this.aatKitActivity = aatKitActivity;
    }

    @Override
    public void onHaveAd(Placement placement) {
        log("EventHaveAd: " + placementName);
        aatkitEvent("OnHaveAd", placementName);
    }

    @Override
    public void onHaveAdWithBannerView(Placement placement, BannerPlacementLayout bannerPlacementLayout) {
        log("EventHaveAdForPlacementWithBannerView: placement=" + placementName + " bannerPlacementLayout " + bannerPlacementLayout.toString());
        // Destroying the banner already stored under this name before the put keeps at most one
        // banner per placement in the map.
        BannerPlacementLayout multiSizeBanner = aatKitActivity.loadedMultiSizeBanners.get(placementName);
        if (multiSizeBanner != null) {
            multiSizeBanner.destroy();
        }
        aatKitActivity.loadedMultiSizeBanners.put(placementName, bannerPlacementLayout);
        // android.R.id.content is the activity's content frame, so the banner is overlaid on top
        // of the Unity view.
        FrameLayout mainLayout = aatKitActivity.activity.getWindow().getDecorView().findViewById(android.R.id.content);
        FrameLayout.LayoutParams layoutParams = aatKitActivity.multiSizeLayoutParams.get(placementName);
        // Parameters are created once per placement and then reused, so any params already in the
        // map for this name decide the position; the default is wrap-content, bottom-centred.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            aatKitActivity.multiSizeLayoutParams.put(placementName, layoutParams);
        }
        mainLayout.addView(bannerPlacementLayout, layoutParams);
        aatkitEvent("OnHaveAdOnMultiSizeBanner", placementName);
    }

    @Override
    public void onNoAd(Placement placement) {
        log("EventNoAds: " + placementName);
        aatkitEvent("OnNoAd", placementName);
    }

    @Override
    public void onPauseForAd(Placement placement) {
        log("EventPauseForAd: " + placementName);
        aatkitEvent("OnPauseForAd", placementName);
    }

    @Override
    public void onResumeAfterAd(Placement placement) {
        log("EventResumeAfterAd: " + placementName);
        aatkitEvent("OnResumeAfterAd", placementName);
    }

    private void log(String message) {
        if (aatKitActivity.debugLog) {
            Log.d(TAG, message);
        }
    }

    private void aatkitEvent(String event, String value) {
        // Unity invokes the method named by event on the object named aatkitObject, passing value
        // as its single string argument.
        UnityPlayer.UnitySendMessage(aatKitActivity.aatkitObject, event, value);
    }

    @Override
    public void onUserEarnedIncentive(Placement placement, AATKitReward aatKitReward) {
        log("EventUserEarnedIncentive: " + placementName + " aatKitReward: " + aatKitReward);
        JSONObject incentiveDataJson = createIncentiveDataJson(aatKitReward);
        log("EventUserEarnedIncentive incentiveDataJson: " + incentiveDataJson);
        aatkitEvent("OnUserEarnedIncentive", incentiveDataJson.toString());
    }

    private JSONObject createIncentiveDataJson(AATKitReward aatKitReward) {
        JSONObject incentiveDataJson = new JSONObject();

        try {
            // With a null reward the payload holds only PlacementName; otherwise it is shaped like
            // {"Reward":{"Name":...,"Value":...},"PlacementName":...}.
            if (aatKitReward != null) {
                JSONObject rewardJson = new JSONObject();
                rewardJson.put("Name", aatKitReward.getName());
                rewardJson.put("Value", aatKitReward.getValue());
                incentiveDataJson.put("Reward", rewardJson);
            }

            incentiveDataJson.put("PlacementName", placementName);
        } catch (JSONException e) {
            log("EventUserEarnedIncentive error: " + e.getMessage());
        }

        return incentiveDataJson;
    }
}
