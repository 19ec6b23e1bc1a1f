/*
 * Maps one AATKit native ad onto Google's NativeAdMapper so the mediation SDK can render it, and
 * ties the rendered views back to AATKit. The constructor fills the text assets, using empty
 * strings or 0.0 when AATKit gives null. It adds an icon and an image only when their URLs exist,
 * pairing each URL with a drawable supplied by the caller. trackViews hands the container and
 * chosen clickable views to the AATKit ad, and untrackView detaches them.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.mediation.NativeAdMapper
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.ad.NativeAdData

class AddapptrNativeAdMapper(
    private val placement: NativeAdPlacement,
    private val nativeAdData: NativeAdData,
    image: Drawable,
    icon: Drawable,) : NativeAdMapper() {

    init {
        headline = nativeAdData.title ?: ""
        body = nativeAdData.description ?: ""
        callToAction = nativeAdData.callToAction ?: ""
        starRating = nativeAdData.rating?.value ?: 0.0
        advertiser = nativeAdData.advertiser ?: ""

        // Inside run, this is the URL string, so the mapper must be named explicitly to call
        // setIcon.
        nativeAdData.iconUrl?.run {
            this@AddapptrNativeAdMapper.setIcon(AddapptrNativeImage(this, icon))
        }
        nativeAdData.imageUrl?.run {
            images = listOf(AddapptrNativeImage(this, image))
        }
    }

    override fun trackViews(containerView: View, clickableAssetViews: Map<String, View>, nonClickableAssetViews: Map<String, View>) {
        super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews)

        // Google native asset ids: image, icon and call to action
        val mediaView = clickableAssetViews["3008"]
        val iconView = clickableAssetViews["3003"]
        val callToActionView = clickableAssetViews["3002"]
        // Only a ViewGroup container counts ad space and attaches the AATKit ad. Other container
        // views get only the base tracking.
        if (containerView is ViewGroup) {
            placement.countAdSpace()
            nativeAdData.attachToLayout(containerView, mediaView, iconView, callToActionView)
        }
    }

    override fun untrackView(containerView: View) {
        super.untrackView(containerView)
        // Reverses attachToLayout from trackViews.
        nativeAdData.detachFromLayout()
    }
}
