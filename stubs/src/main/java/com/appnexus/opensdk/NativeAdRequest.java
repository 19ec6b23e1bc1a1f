// Stand-in for the Xandr (AppNexus) SDK's NativeAdRequest: only the members this project calls.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdRequest {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementID;
    private boolean loadIcon = true;
    private boolean loadImage = true;
    private NativeAdRequestListener listener;
    private ANClickThroughAction clickThroughAction;
    private final Map<String, List<String>> customKeywords = new HashMap<>();
    private int publisherId;
    private AdView.GENDER gender = AdView.GENDER.UNKNOWN;
    private String age;
    private boolean loading;

    public NativeAdRequest(Context context, String placementID) {
        this.context = context;
        this.placementID = placementID;
    }

    /**
     * Both flags are only stored and no image is ever downloaded here, while the real request
     * fetches the icon and main image before reporting the load.
     */
    public void shouldLoadIcon(boolean loadIcon) {
        this.loadIcon = loadIcon;
    }

    public void shouldLoadImage(boolean loadImage) {
        this.loadImage = loadImage;
    }

    public void setListener(NativeAdRequestListener listener) {
        this.listener = listener;
    }

    public void setClickThroughAction(ANClickThroughAction clickThroughAction) {
        this.clickThroughAction = clickThroughAction;
    }

    public void addCustomKeywords(String key, String value) {
        List<String> values = customKeywords.get(key);
        if (values == null) {
            values = new ArrayList<>();
            customKeywords.put(key, values);
        }
        values.add(value);
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setGender(AdView.GENDER gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /** True while no request is in flight, so a new one can be started. */
    public boolean isReadyToStart() {
        return !loading;
    }

    /**
     * An empty or missing placement ID fails through onAdFailed, anything else loads; both are
     * reported on the main thread.
     */
    public boolean loadAd() {
        if (loading) {
            return false;
        }
        loading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                NativeAdRequestListener current = listener;
                if (current == null) {
                    return;
                }
                if (placementID == null || placementID.trim().isEmpty()) {
                    current.onAdFailed(new ResultCode(ResultCode.INVALID_REQUEST,
                            "Invalid placement ID: " + placementID), null);
                } else {
                    ANAdResponseInfo info = new ANAdResponseInfo(AdView.cpmOf(placementID), "creative-" + placementID);
                    current.onAdLoaded(new NativeAdResponse(placementID, info));
                }
            }
        });
        return true;
    }
}
