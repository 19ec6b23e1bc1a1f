/*
 * Presents auto-loaded banners inside one fixed-size frame that the app gets once from
 * getPlacementView and keeps, while the banners inside it change. presentAd puts each new banner
 * into that frame and destroys the one before it, and hasAd reports whether a banner has been
 * presented. The gravity chosen in setContentGravity is applied to the view now shown and stored
 * for every banner presented later. A default image is shown only while the frame is empty. Debug
 * info is read from the placement held by bannerCache, not from this object.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.get

import com.taltator.addapptr.AutoLoadBannerPlacement
import com.taltator.addapptr.AutoLoadBannerPlacementListener
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.FixedSizeFrameLayout
import com.taltator.addapptr.HaveAdListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

internal class AutoLoadBannerPlacementImplementation(
    name: String,
    placementSize: BannerSize,
    private val applicationContext: Context
) : AutoLoadBanner(name, placementSize), AutoLoadBannerPlacement {

    /**
     * Built once with the placement's width and height; getPlacementView always returns this same
     * instance, so callers keep a stable view while ads inside it are swapped.
     */
    private val bannerFrame: FrameLayout = FixedSizeFrameLayout(applicationContext, placementSize.width, placementSize.height, false)
    /**
     * Banner currently attached to the frame; becomes non-null only through presentAd, which is
     * what makes hasAd return true.
     */
    private var loadedBanner: BannerPlacementLayout? = null
    /**
     * Kept so banners presented after setContentGravity use the same gravity, not only the view
     * shown at the time of the call.
     */
    private var gravity = Gravity.CENTER
    private var haveAdListener: HaveAdListener? = null

    override var listener: AutoLoadBannerPlacementListener?
        get() = displayListener as? AutoLoadBannerPlacementListener
        /**
         * Sets the listener to be notified about success and fail of loading user interface of ads.
         * This listener is optional and can be used to add custom actions on success/fail of loading user interface of ads.
         *
         * @param listener to be notified about success and fail of loading user interface of ads.
         * @see AutoLoadBannerPlacementListener
         */
        set(listener) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Setting listener $listener for sticky banner placement $name."))
            }
            // One listener object is stored in three roles, so passing null clears all three
            // callbacks at once.
            displayListener = listener
            haveAdListener = listener
            noAdListener = listener
        }

    override fun getPlacementView(): View = bannerFrame

    override fun setDefaultImage(image: Bitmap?) {
        val defaultImage = ImageView(applicationContext)
        defaultImage.setImageBitmap(image)
        // The default image is only added when nothing is displayed yet
        if (bannerFrame.childCount == 0) {
            bannerFrame.addView(defaultImage)
        }
    }

    override fun setDefaultImage(resId: Int) {
        val defaultImage = ImageView(applicationContext)
        defaultImage.setImageResource(resId)
        // The default image is only added when nothing is displayed yet
        if (bannerFrame.childCount == 0) {
            bannerFrame.addView(defaultImage)
        }
    }

    override fun setContentGravity(gravity: Int) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Setting gravity $gravity for placement $name"))
        }
        this.gravity = gravity
        // A failure while changing layout params is logged and not thrown to the caller; the
        // stored gravity still takes effect for the next banner.
        try {
            if (bannerFrame.childCount > 0) {
                val view = bannerFrame[0]
                // If the child's params are not FrameLayout params, the current view keeps its
                // gravity and only later banners use the new one.
                val params = view.layoutParams as? FrameLayout.LayoutParams ?: return
                params.gravity = gravity
                view.layoutParams = params
            }
        } catch (t: Throwable) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Exception when trying to change gravity for placement $name"), t)
            }
        }
    }

    override fun hasAd(): Boolean {
        return loadedBanner != null
    }

    override fun notifyListenerWithSuccessfulLoad(placement: Placement, adView: BannerPlacementLayout) {
        haveAdListener?.onHaveAd(this)
    }

    override fun presentAd(bannerView: BannerPlacementLayout) {
        // Removing all views also removes a default image, so the banner replaces it rather than
        // stacking on top of it.
        bannerFrame.removeAllViews()
        // The previous banner is destroyed before its reference is overwritten, because after this
        // line it can no longer be reached.
        loadedBanner?.destroy()
        loadedBanner = bannerView
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            gravity
        )
        bannerFrame.addView(bannerView, layoutParams)
    }

    override fun getDebugInfo(): PlacementDebugInfo {
        // Converts the millisecond interval to seconds, e.g. 30000 becomes 30.
        val autoReloadIntervalInSeconds = this.autoReloadIntervals / 1000
        // With no cached banner placement, every field below falls back to 0, an empty string,
        // false or null.
        val implementation = bannerCache?.bannerPlacement
        return PlacementDebugInfo(
            placementName = name,
            placementType = "AutoLoadBannerPlacement",
            bannerAutoReloadInterval = autoReloadIntervalInSeconds,
            initialDelay = implementation?.initialDelay ?: 0L,
            remainingTime = implementation?.remainingTimeBeforeStartLoading ?: 0L,
            loadedAdsNetworkName = implementation?.loadedAdNames ?: "",
            isAdQualityActive = implementation?.isAdQualityActive ?: false,
            isLoadingNewAd = implementation?.provider?.isLoading ?: false,
            placementHistory = implementation?.placementHistory?.toTypedArray(),
            lastShownAdNetworkName = implementation?.lastShownAd
        )
    }
}
