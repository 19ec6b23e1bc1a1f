/*
 * Shows banners in one fixed-size view created with the placement: each loaded banner replaces the
 * view's content and the banner before it, which is then unloaded. A default image fills the view
 * while no banner is shown, and a content gravity is applied to whatever the view holds. Setting
 * the listener also makes it the display, have-ad and no-ad listener of the base class.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.FixedSizeFrameLayout
import com.taltator.addapptr.HaveAdListener
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.StickyBannerPlacement
import com.taltator.addapptr.StickyBannerPlacementListener
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

/**
 * A banner of one size in one view that the app adds to its layout; each loaded banner replaces
 * the one before it in that view.
 */
internal class StickyBannerPlacementImplementation(name: String, size: BannerSize, context: Context) :
    ClassicBannerPlacementAbstract(name, size, context), StickyBannerPlacement {

    /**
     * Sized once from the placement size; it is the same view the app gets for the placement's
     * whole life.
     */
    private val placementView = FixedSizeFrameLayout(context, size.width, size.height, false)
    private var contentGravity = Gravity.CENTER
    private var defaultImage: ImageView? = null
    private var haveAdListener: HaveAdListener? = null
    private var shownAd: BannerAd? = null

    override var listener: StickyBannerPlacementListener? = null
        set(value) {
            field = value
            adDisplayListener = value
            haveAdListener = value
            noAdListener = value
        }

    override var impressionListener: ImpressionListener? = null

    override fun getPlacementView(): View = placementView

    /**
     * True only while the shown banner is the very object the base class still holds as loaded.
     */
    override fun isShowingAd(): Boolean = shownAd != null && shownAd === loadedAd

    override fun onBannerLoaded(ad: BannerAd) {
        val previous = shownAd
        shownAd = ad
        // Clears the previous banner and any default image before the new banner goes in.
        placementView.removeAllViews()
        ad.getBannerView()?.let { bannerView ->
            placementView.addView(bannerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, contentGravity))
        }
        // The previous banner is unloaded only after its view has left the layout; impression
        // tracking then starts with the new banner in place.
        previous?.unload()
        ad.startImpressionTracking()
        haveAdListener?.onHaveAd(this)
    }

    override fun setDefaultImage(image: Bitmap?) {
        if (image == null) {
            defaultImage?.let { placementView.removeView(it) }
            defaultImage = null
            return
        }
        val view = defaultImage ?: ImageView(context).also { defaultImage = it }
        view.setImageBitmap(image)
        // The image is added only while no banner is shown and it is not already in the view;
        // otherwise only its picture changes.
        if (shownAd == null && view.parent == null) placementView.addView(view)
    }

    override fun setDefaultImage(resId: Int) {
        val view = defaultImage ?: ImageView(context).also { defaultImage = it }
        view.setImageResource(resId)
        if (shownAd == null && view.parent == null) placementView.addView(view)
    }

    override fun setContentGravity(gravity: Int) {
        contentGravity = gravity
        // Children already in the view get the new gravity now; later banners get it through
        // contentGravity.
        for (i in 0 until placementView.childCount) {
            (placementView.getChildAt(i).layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
        }
        placementView.requestLayout()
    }

    override fun destroy() {
        super.destroy()
        placementView.removeAllViews()
        shownAd = null
    }

    override fun getDebugInfo(): PlacementDebugInfo = PlacementDebugInfo(
        name,
        "StickyBannerPlacement",
        null,
        autoReloadSeconds,
        initialDelay,
        remainingTimeBeforeStartLoading,
        loadedAd?.config?.network?.name ?: "",
        isLoadingAd,
        isAdQualityActive,
        getCreativeHistory(),
        lastShownAd,
        null
    )
}
