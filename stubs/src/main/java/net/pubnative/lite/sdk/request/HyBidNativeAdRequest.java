// Stand-in for the Verve HyBid SDK's HyBidNativeAdRequest: only the members this project calls.
package net.pubnative.lite.sdk.request;

import android.os.Handler;
import android.os.Looper;

import net.pubnative.lite.sdk.models.NativeAd;

public class HyBidNativeAdRequest {
    public interface RequestListener {
        void onRequestSuccess(NativeAd ad);

        void onRequestFail(Throwable error);
    }

    public HyBidNativeAdRequest() {
    }

    /** Answers on the main thread: an empty zone ID fails, anything else loads. */
    public void load(final String zoneId, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (zoneId == null || zoneId.trim().isEmpty()) {
                    listener.onRequestFail(new IllegalArgumentException("Invalid zone ID: " + zoneId));
                } else {
                    // No request is sent and any non-blank zone ID succeeds, unlike the HyBid SDK,
                    // which asks its ad server.
                    listener.onRequestSuccess(new NativeAd(zoneId));
                }
            }
        });
    }
}
