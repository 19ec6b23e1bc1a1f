/*
 * Turns each loaded banner into a new layout sized for that banner and hands it to the listener,
 * so one placement can deliver banners of several sizes. Setting the listener also makes it the
 * display and no-ad listener of the base class, so one object hears every event. The base class
 * drives loading and calls onBannerLoaded once per banner.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.view.Gravity
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.MultiSizeBannerPlacement
import com.taltator.addapptr.MultiSizeBannerPlacementListener
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

/**
 * Banners of any size the rules offer; each loaded banner goes to the listener in its own layout,
 * which the app adds to its views and destroys when done.
 */
internal class MultiSizeBannerPlacementImplementation(name: String, context: Context) :
    ClassicBannerPlacementAbstract(name, BannerSize.MultipleSizes, context), MultiSizeBannerPlacement {

    override var listener: MultiSizeBannerPlacementListener? = null
        set(value) {
            field = value
            adDisplayListener = value
            noAdListener = value
        }

    override var impressionListener: ImpressionListener? = null

    override fun onBannerLoaded(ad: BannerAd) {
        val customSize = ad.getCustomSize()
        // Used only when the ad gives no custom size; a config without a banner size falls back to
        // 320x53.
        val bannerSize = ad.config.bannerSize ?: BannerSize.Banner320x53
        // A custom size may be in pixels, and the layout is told so; config sizes are always
        // passed as not in pixels.
        val layout = if (customSize != null) {
            BannerPlacementLayout(customSize.width, customSize.height, Gravity.CENTER, context, customSize.areDimensionsInPixels())
        } else {
            BannerPlacementLayout(bannerSize.width, bannerSize.height, Gravity.CENTER, context, false)
        }
        layout.presentAd(ad)
        // The layout owns the banner from now on.
        releaseLoadedAd()
        listener?.onHaveAdWithBannerView(this, layout)
    }

    override fun getDebugInfo(): PlacementDebugInfo = PlacementDebugInfo(
        name,
        "MultiSizeBannerPlacement",
        null,
        autoReloadSeconds,
        initialDelay,
        remainingTimeBeforeStartLoading,
        "",
        isLoadingAd,
        isAdQualityActive,
        getCreativeHistory(),
        lastShownAd,
        null
    )
}
