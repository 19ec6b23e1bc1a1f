/*
 * Turns a NativeAdData into a Google mediation native ad. The constructor copies its text, rating
 * and image assets into the mapper's fields. The SDK's trackViews and untrackView calls then
 * attach the ad data to the rendered layout and detach it again.
 */
package com.taltator.addapptr.internal.googleadapter

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.ad.NativeAdData

internal class AddapptrNativeAdMapper(
        private val placement: NativeAdPlacement,
        private val nativeAdData: NativeAdData,
        resources: Resources) : UnifiedNativeAdMapper() {
    init {
        // Missing text assets become empty strings and a missing rating becomes 0.0, so these
        // fields are never left null.
        headline = nativeAdData.title ?: ""
        body = nativeAdData.description ?: ""
        callToAction = nativeAdData.callToAction ?: ""
        starRating = nativeAdData.rating?.value ?: 0.0
        advertiser = nativeAdData.advertiser ?: ""
        // Icon and images are set only when a URL exists, and each image starts loading as soon as
        // it is built.
        nativeAdData.iconUrl?.let {
            icon = AddapptrNativeImage(it, resources)
        }
        nativeAdData.imageUrl?.let {
            val image = AddapptrNativeImage(it, resources)
            images = listOf(image)
        }
    }

    override fun trackViews(containerView: View, clickableAssetViews: Map<String, View>, nonClickableAssetViews: Map<String, View>) {
        super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews)
        // asset keys for image, icon and call to action
        val imageView = clickableAssetViews["3008"]
        val iconView = clickableAssetViews["3003"]
        val ctaView = clickableAssetViews["3002"]
        // Only a ViewGroup container counts an ad space and gets the asset views attached; other
        // views get just the superclass tracking.
        if (containerView is ViewGroup) {
            placement.countAdSpace()
            nativeAdData.attachToLayout(containerView, imageView, iconView, ctaView)
        }
    }

    override fun untrackView(containerView: View) {
        super.untrackView(containerView)
        nativeAdData.detachFromLayout()
    }
}
