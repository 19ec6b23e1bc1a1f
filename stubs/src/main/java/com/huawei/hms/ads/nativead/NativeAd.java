// Stand-in for the Huawei Ads SDK's NativeAd: only the members this project calls.
package com.huawei.hms.ads.nativead;

import android.net.Uri;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoOperator;

public class NativeAd {

    /** Told when a native ad has loaded. */
    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String adId;
    /**
     * No ad here ever has video, even where the real SDK would serve a video creative.
     */
    private final VideoOperator videoOperator = new VideoOperator(false);
    private AdListener adListener;
    private boolean impressionReported;
    private boolean destroyed;

    NativeAd(String adId, AdListener adListener) {
        this.adId = adId;
        this.adListener = adListener;
    }

    public String getTitle() {
        // Texts are made from the ad id, not served by the ad network.
        return "Native ad " + adId;
    }

    public String getDescription() {
        return "Native ad for ad unit " + adId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image(Uri.parse("https://ads.invalid/" + Uri.encode(adId) + "/icon.png"));
    }

    public String getAdSource() {
        return "Huawei Ads";
    }

    public VideoOperator getVideoOperator() {
        return videoOperator;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    void onShownIn(NativeView view) {
        AdListener l = adListener;
        if (!impressionReported && !destroyed && l != null) {
            impressionReported = true;
            l.onAdImpression();
        }
    }

    void onClicked() {
        AdListener l = adListener;
        if (!destroyed && l != null) l.onAdClicked();
    }
}
