// Stand-in for the Xandr (AppNexus) SDK's NativeAdSDK: only the members this project calls.
package com.appnexus.opensdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class NativeAdSDK {
    private NativeAdSDK() {
    }

    /**
     * Reports an impression once registered, and a click (followed by leaving the app) whenever
     * the view is clicked.
     */
    public static void registerTracking(NativeAdResponse response, View view, final NativeAdEventListener listener) {
        if (response == null || view == null || listener == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdWasClicked();
                listener.onAdWillLeaveApplication();
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdImpression();
            }
        });
    }

    public static void unRegisterTracking(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }
}
