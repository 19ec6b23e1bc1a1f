/*
 * Frame layout that fixes its own size at construction and then hosts one BannerAd at a time.
 * presentAd swaps in the ad's view and starts impression tracking. destroy detaches the layout,
 * unloads the ad and tells the destroy listener. The ad field is its only state, and destroy
 * clears it before anything else.
 */
package com.taltator.addapptr

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Utils

/**
 * The view that holds one loaded banner; the app adds it to its layout and destroys it when done.
 * Width and height are in dp unless dimensionsInPixels is set.
 */
class BannerPlacementLayout(
    width: Int,
    height: Int,
    gravity: Int,
    context: Context,
    dimensionsInPixels: Boolean
) : FrameLayout(context) {

    interface BannerDestroyListener {
        fun onBannerDestroy(ad: Ad)
    }

    /**
     * Converted once at construction; when dimensionsInPixels is false, the dp values pass through
     * Utils.convertDpToPixel for this context.
     */
    private val contentWidth = if (dimensionsInPixels) width else Utils.convertDpToPixel(context, width)
    private val contentHeight = if (dimensionsInPixels) height else Utils.convertDpToPixel(context, height)
    private val contentGravity = gravity
    private var destroyListener: BannerDestroyListener? = null
    private var ad: BannerAd? = null

    /**
     * Told when the banner in this layout has expired and should not be shown any more.
     */
    var expirationListener: Ad.ExpirationListener? = null

    init {
        layoutParams = ViewGroup.LayoutParams(contentWidth, contentHeight)
    }

    /**
     * Puts the ad's view into this layout; its impression is counted once the layout is on screen.
     */
    fun presentAd(ad: BannerAd) {
        this.ad = ad
        removeAllViews()
        ad.getBannerView()?.let { bannerView ->
            (bannerView.parent as? ViewGroup)?.removeView(bannerView)
            // A view can have only one parent, so the banner is first detached from any earlier
            // layout. A gravity of 0 means none was given, and the banner is centred.
            addView(bannerView, LayoutParams(contentWidth, contentHeight, if (contentGravity == 0) Gravity.CENTER else contentGravity))
        }
        ad.startImpressionTracking()
    }

    fun setDestroyListener(listener: BannerDestroyListener?) {
        destroyListener = listener
    }

    internal fun notifyExpired() {
        expirationListener?.onAdExpired()
    }

    /**
     * Removes and unloads the banner; the layout shows nothing afterwards.
     */
    fun destroy() {
        // ad is cleared before the teardown, so a repeated destroy returns early; unload and the
        // listener run only after the views are gone.
        val currentAd = ad ?: return
        ad = null
        removeAllViews()
        (parent as? ViewGroup)?.removeView(this)
        currentAd.unload()
        destroyListener?.onBannerDestroy(currentAd)
    }
}
