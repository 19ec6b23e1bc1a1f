// Stand-in for the Huawei Ads SDK's HwAds: only the members this project calls.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    private static volatile boolean initialized;
    private static volatile boolean videoMuted;
    private static volatile RequestOptions requestOptions = new RequestOptions.Builder().build();

    public static void init(Context context) {
        if (context != null) initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setVideoMuted(boolean muted) {
        // Stored only and never read, unlike the real SDK, which mutes video ads.
        videoMuted = muted;
    }

    public static RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public static void setRequestOptions(RequestOptions options) {
        if (options != null) requestOptions = options;
    }
}
