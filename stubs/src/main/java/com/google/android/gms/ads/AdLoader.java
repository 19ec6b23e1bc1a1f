// Stand-in for Google Mobile Ads' AdLoader: only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Loads native ads. loadAd answers on the main looper: a missing ad unit id (or no native ad
 * listener) fails through the AdListener, otherwise a NativeAd whose assets are built from the ad
 * unit id and the request's keywords goes to the OnNativeAdLoadedListener, then AdListener.onAdLoaded.
 */
public final class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final AdListener adListener;
    private final NativeAdOptions nativeAdOptions;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.adListener = builder.adListener;
        this.nativeAdOptions = builder.nativeAdOptions;
        this.nativeAdLoadedListener = builder.nativeAdLoadedListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            String error = null;
            if (context == null) {
                error = "The context is null.";
            } else if (adUnitId == null || adUnitId.trim().isEmpty()) {
                error = "The ad unit id is missing or empty.";
            } else if (adRequest == null) {
                error = "The ad request is null.";
            } else if (nativeAdLoadedListener == null) {
                error = "No native ad format was requested (forNativeAd was not called).";
            }
            if (error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, error, AdRequest.ERROR_DOMAIN, null));
                }
                return;
            }
            nativeAdLoadedListener.onNativeAdLoaded(NativeAd.forRequest(adUnitId, adRequest, adListener));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

        /**
         * A null context is accepted here and fails only later, in loadAd, through
         * onAdFailedToLoad; the real builder rejects it at once with an exception.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        /**
         * The options are kept but never read by the load here.
         */
        public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions) {
            this.nativeAdOptions = nativeAdOptions;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdLoadedListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
