/*
 * Every getter may return null, so each bound view must cope with a missing asset. attachToLayout
 * and detachFromLayout mark the span during which the app's views are registered with the network.
 */
package com.taltator.addapptr.ad;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltator.addapptr.internal.ad.NativeAd;

/**
 * A loaded native ad's assets, which the app binds into its own views.
 */
public interface NativeAdData {
    @Nullable String getTitle();

    @Nullable String getDescription();

    @Nullable String getCallToAction();

    @Nullable String getImageUrl();

    @Nullable String getIconUrl();

    @Nullable String getAdvertiser();

    @Nullable NativeAd.NativeAdRating getRating();

    /**
     * Registers the app's views with the network, so it tracks impressions and clicks on them.
     */
    void attachToLayout(@NonNull ViewGroup layout, @Nullable View mainImageView, @Nullable View iconView, @Nullable View ctaView);

    /**
     * Ends the registration made by attachToLayout, so call it before the views are reused or
     * dropped.
     */
    void detachFromLayout();
}
