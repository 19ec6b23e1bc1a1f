// Stand-in for Google Mobile Ads' nativead.NativeAd: only the members this project calls.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A loaded native ad: plain text assets and image URIs. AdLoader builds them from the request. */
public final class NativeAd {
    /** A native ad image: a drawable (if one was decoded), its URI and its scale. */
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }

    /** Told when AdLoader loaded a native ad. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** An image known only by its URI; nothing is downloaded, so it has no drawable. */
    static final class UriImage extends Image {
        private final Uri uri;

        UriImage(Uri uri) {
            this.uri = uri;
        }

        @Override
        public Drawable getDrawable() {
            // Always null here, unlike the real SDK, which gives a drawable unless NativeAdOptions
            // asks for image URLs instead of downloaded images.
            return null;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public double getScale() {
            // Always 1.0 here, whatever the image; the real SDK reports the scale that came with
            // the image asset.
            return 1.0;
        }
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final Image icon;
    private final List<Image> images;
    private final ResponseInfo responseInfo;
    private String adUnitId;
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;
    private boolean impressionRecorded;
    private AdListener adListener;

    /**
     * The ad a request for this ad unit gets: "/1234/news" gives the headline "Ad for news", the
     * body "Native ad of ad unit /1234/news" (followed by " about " and the request's keywords, if
     * any), the call to action "Open news", the advertiser "Advertiser of news", and icon and image
     * URIs named by the encoded ad unit id under the asset server that the system property
     * "gms.nativeAssetsUrl" names when set (e.g. a stand-in on 127.0.0.1), else under
     * https://native-ads.invalid/. A click on the NativeAdView it is registered with goes to the
     * AdLoader's listener.
     */
    public static NativeAd forRequest(String adUnitId, AdRequest adRequest, AdListener adListener) {
        String name = adUnitId.substring(adUnitId.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = adUnitId;
        }
        StringBuilder body = new StringBuilder("Native ad of ad unit ").append(adUnitId);
        if (adRequest != null && !adRequest.getKeywords().isEmpty()) {
            body.append(" about ").append(String.join(", ", adRequest.getKeywords()));
        }
        String base = System.getProperty("gms.nativeAssetsUrl", "https://native-ads.invalid/") + Uri.encode(adUnitId) + "/";
        List<Image> images = new ArrayList<>();
        images.add(new UriImage(Uri.parse(base + "image.png")));
        NativeAd nativeAd = new NativeAd(
                "Ad for " + name,
                body.toString(),
                "Open " + name,
                "Advertiser of " + name,
                new UriImage(Uri.parse(base + "icon.png")),
                images,
                ResponseInfo.forAdUnit(adUnitId));
        nativeAd.adListener = adListener;
        nativeAd.adUnitId = adUnitId;
        return nativeAd;
    }

    private NativeAd(String headline, String body, String callToAction, String advertiser, Image icon, List<Image> images, ResponseInfo responseInfo) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.icon = icon;
        this.images = Collections.unmodifiableList(images);
        this.responseInfo = responseInfo;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /** Registered with a view: reported as an impression with its paid event (the interstitial stand-in's paid value for the ad unit), once, on the main looper. */
    void recordImpression() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (impressionRecorded || destroyed) return;
            impressionRecorded = true;
            if (adListener != null) {
                adListener.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(InterstitialAd.paidValue(adUnitId));
            }
        });
    }

    /** A click on the registered view: reported as clicked, then opened. */
    void click() {
        if (adListener != null && !destroyed) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }

    public void destroy() {
        destroyed = true;
        onPaidEventListener = null;
    }
}
