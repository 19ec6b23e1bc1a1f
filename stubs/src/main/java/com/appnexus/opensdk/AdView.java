// Stand-in for the Xandr (AppNexus) SDK's AdView: only the members this project calls.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AdView extends FrameLayout {
    /** The CPM of a response for a placement, derived from its ID: 0.01 * (1 + h % 1000) with h the ID's hash. */
    static double cpmOf(String placementId) {
        return (1 + Math.floorMod(placementId.hashCode(), 1000)) / 100.0;
    }

    public enum GENDER {
        UNKNOWN, MALE, FEMALE
    }

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String placementID;
    private AdListener adListener;
    private ANClickThroughAction clickThroughAction;
    private final Map<String, List<String>> customKeywords = new HashMap<>();
    private int publisherId;
    private GENDER gender = GENDER.UNKNOWN;
    private String age;

    private ANAdResponseInfo adResponseInfo;
    private int creativeWidth;
    private int creativeHeight;
    boolean loaded;
    boolean destroyed;

    protected AdView(Context context) {
        super(context);
    }

    public String getPlacementID() {
        return placementID;
    }

    public void setPlacementID(String placementID) {
        this.placementID = placementID;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ANClickThroughAction getClickThroughAction() {
        return clickThroughAction;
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

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public ANAdResponseInfo getAdResponseInfo() {
        return adResponseInfo;
    }

    public int getCreativeWidth() {
        return creativeWidth;
    }

    public int getCreativeHeight() {
        return creativeHeight;
    }

    /** The size a successful response reports, decided by the subclass from its request. */
    abstract int[] responseSize();

    /**
     * Starts a request. An empty or missing placement ID fails through onAdRequestFailed,
     * anything else loads; both are reported on the main thread.
     */
    public boolean loadAd() {
        // Nothing is fetched here: the response, its size and its CPM are made up on the main
        // thread, while the real SDK requests an ad from the ad server and gets these values from
        // that response.
        final String placement = placementID;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdListener listener = adListener;
                if (placement == null || placement.trim().isEmpty()) {
                    if (listener != null) {
                        listener.onAdRequestFailed(AdView.this,
                                new ResultCode(ResultCode.INVALID_REQUEST, "Invalid placement ID: " + placement));
                    }
                    return;
                }
                int[] size = responseSize();
                creativeWidth = size[0];
                creativeHeight = size[1];
                adResponseInfo = new ANAdResponseInfo(cpmOf(placement), "creative-" + placement);
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
        return true;
    }

    /**
     * Both lifecycle hooks do nothing in this stub, while the real AdView pauses and resumes the
     * ad's web content when the activity does.
     */
    public void activityOnPause() {
    }

    public void activityOnResume() {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
