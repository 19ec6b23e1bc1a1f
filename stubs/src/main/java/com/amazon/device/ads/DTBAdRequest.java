// Stand-in for the Amazon Publisher Services SDK's DTBAdRequest: only the members this project calls.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();
    private final Map<String, String> customTargets = new HashMap<>();

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        if (adSizes != null) {
            sizes.addAll(Arrays.asList(adSizes));
        }
    }

    public void putCustomTarget(String key, String value) {
        customTargets.put(key, value);
    }

    /**
     * Answers on the main thread: no size or an empty slot UUID fails, anything else succeeds
     * with a bid for the first size.
     */
    public void loadAd(final DTBAdCallback callback) {
        // Only the first size counts and custom targets are never read here, whereas the real SDK
        // asks its servers for bids.
        final DTBAdSize size = sizes.isEmpty() ? null : sizes.get(0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (size == null || size.getSlotUUID() == null || size.getSlotUUID().trim().isEmpty()) {
                    callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No valid slot UUID in the request"));
                } else {
                    callback.onSuccess(new DTBAdResponse(size));
                }
            }
        });
    }
}
