/*
 * Adapts the base Ad to native ads, whose assets the app places in its own layout. load is final
 * and passes only the activity and ad id on to loadInternal, so size, collapsible position and
 * waterfall id never reach native adapters. Asset getters and state queries return empty or
 * permissive defaults for subclasses to override. attachToLayout and detachFromLayout toggle the
 * attached flag, while a separate shown flag makes only the first attach report onAdShown.
 */
package com.taltator.addapptr.internal.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.CollapsibleBannerOptions;
import com.taltator.addapptr.ad.NativeAdData;

/**
 * Native ad network adapters derive from this class; the app reads the assets through
 * NativeAdData.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public abstract class NativeAd extends Ad implements NativeAdData {

    public enum Type {
        VIDEO,
        IMAGE,
        UNKNOWN
    }

    /**
     * A rating as the network gives it, e.g. 4.5 of 5.
     */
    public static class NativeAdRating {
        /**
         * No check ties value to scale; both are kept exactly as given.
         */
        private final double value;
        private final double scale;

        public NativeAdRating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }

    private AATKit.AdChoicesIconPosition adChoicesIconPosition;
    /**
     * Defaults to true, so an ad allows a main image unless told otherwise.
     */
    private boolean supportsMainImage = true;
    private boolean attached;
    /**
     * Unlike attached, shown is never cleared, so detaching does not rearm the shown report.
     */
    private boolean shown;

    /**
     * Final so that no native adapter can skip super.load, which records the activity before
     * loadInternal runs.
     */
    @Override
    public final boolean load(@NonNull Activity activity, @NonNull String adId, @Nullable BannerSize size,
                              @Nullable CollapsibleBannerOptions.CollapsiblePosition collapsibleBannerPosition, @NonNull String waterfallId) {
        super.load(activity, adId, size, collapsibleBannerPosition, waterfallId);
        return loadInternal(activity, adId);
    }

    protected abstract boolean loadInternal(@NonNull Activity activity, @NonNull String adId);

    @Nullable
    public AATKit.AdChoicesIconPosition getAdChoicesIconPosition() {
        return adChoicesIconPosition;
    }

    public void setAdChoicesIconPosition(@Nullable AATKit.AdChoicesIconPosition position) {
        adChoicesIconPosition = position;
    }

    public boolean getSupportsMainImage() {
        return supportsMainImage;
    }

    public void setSupportsMainImage(boolean supportsMainImage) {
        this.supportsMainImage = supportsMainImage;
    }

    public boolean isExpired() {
        return false;
    }

    /**
     * The defaults report a ready ad that never expires; adapters with real state override them.
     */
    public boolean isReady() {
        return true;
    }

    @NonNull
    public Type getAdType() {
        return Type.UNKNOWN;
    }

    @Nullable
    public View getBrandingLogo() {
        return null;
    }

    /**
     * Every asset defaults to null, meaning the network gave none.
     */
    @Nullable @Override public String getTitle() { return null; }
    @Nullable @Override public String getDescription() { return null; }
    @Nullable @Override public String getCallToAction() { return null; }
    @Nullable @Override public String getImageUrl() { return null; }
    @Nullable @Override public String getIconUrl() { return null; }
    @Nullable @Override public String getAdvertiser() { return null; }
    @Nullable @Override public NativeAdRating getRating() { return null; }

    /**
     * The app binds the ad's assets into its own views; the network tracks them from here. The
     * first attach is the ad's impression, as a banner's is its view entering the window.
     */
    @Override
    public void attachToLayout(@NonNull ViewGroup layout, @Nullable View mainImageView, @Nullable View iconView, @Nullable View ctaView) {
        // Attaching, detaching and attaching again gives one onAdShown, since shown stays true
        // after the first call.
        if (!shown) notifyListenerThatAdIsShown();
        shown = attached = true;
    }

    @Override
    public void detachFromLayout() {
        attached = false;
    }

    public boolean isAttachedToLayout() {
        return attached;
    }
}
