// Stand-in for the Teads SDK's InReadAdPlacement: only the members this project calls.
package tv.teads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tv.teads.sdk.renderer.InReadAdView;

public class InReadAdPlacement {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final int placementId;
    private final AdPlacementSettings settings;

    InReadAdPlacement(Context context, int placementId, AdPlacementSettings settings) {
        this.context = context;
        this.placementId = placementId;
        this.settings = settings;
    }

    public void requestAd(AdRequestSettings requestSettings, final InReadAdListener listener) {
        // Unlike the Teads SDK, no request is sent: any positive placement id receives an ad at
        // 16:9, and both settings objects are ignored.
        mainHandler.post(() -> {
            if (listener == null) return;
            if (placementId <= 0) {
                listener.onFailToReceiveAd("Invalid placement id: " + placementId);
                return;
            }
            listener.adOpportunityTrackerView(new AdOpportunityTrackerView(context));
            listener.onAdReceived(new InReadAdView(context, listener), new AdRatio(16, 9));
        });
    }
}
