/*
 * Adapts the Teads in-read SDK to BannerAd. loadInternal parses the ad ID as an integer placement
 * ID, creates an in-read placement, requests an ad and keeps the requested size for later. When
 * the ad arrives, the listener adds the returned view to a FrameLayout container and sizes it:
 * from the screen width and the ad ratio for MultipleSizes, or from the fixed size in dp. Failures
 * and errors become load failures, clicks and fullscreen expansion become pause notifications, and
 * unloadInternal cleans the ad view and empties the container.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout

import androidx.annotation.RestrictTo

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils

import tv.teads.sdk.AdOpportunityTrackerView
import tv.teads.sdk.AdPlacementSettings
import tv.teads.sdk.AdRatio
import tv.teads.sdk.AdRequestSettings
import tv.teads.sdk.InReadAdListener
import tv.teads.sdk.InReadAdPlacement
import tv.teads.sdk.TeadsSDK
import tv.teads.sdk.renderer.InReadAdView

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class TeadsBanner : BannerAd() {
    private var inReadAdView: InReadAdView? = null
    private var inReadAdPlacement: InReadAdPlacement? = null
    private var adContainer: FrameLayout? = null
    /**
     * Kept from loadInternal so onAdReceived can size the container; null before the first load.
     */
    private var size: BannerSize? = null
    override fun getBannerView() = adContainer

    /**
     * Set only for MultipleSizes when an ad is received, and exposed through getCustomSize.
     */
    private var customSize: CustomSize? = null
    override fun getCustomSize() = customSize

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
    ): Boolean {
        // A non-numeric ad ID such as "abc" is logged, reported as a load failure and makes the
        // load return false.
        val placementId = try {
            adId.toInt()
        } catch (e: NumberFormatException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Exception when parsing placement ID for Teads: ${e.message}"))
            }
            notifyListenerThatAdFailedToLoad("Exception when parsing placement ID")
            return false
        }
        this.size = size

        adContainer = FrameLayout(activity)

        val adPlacementSettings = AdPlacementSettings.Builder()
            .enableDebug()
            .build()
        val inReadAdPlacement = TeadsSDK.createInReadPlacement(
            activity,
            placementId,
            adPlacementSettings
        )
        val adRequestSettings = AdRequestSettings.Builder().build()
        inReadAdPlacement.requestAd(adRequestSettings, createInReadAdListener())
        this.inReadAdPlacement = inReadAdPlacement

        // true only means the request was sent; the ad arrives through onAdReceived or one of the
        // failure callbacks.
        return true
    }

    override fun unloadInternal() {
        // The ad view is cleaned before the container is emptied and both references are dropped.
        inReadAdView?.clean()
        adContainer?.removeAllViews()
        inReadAdView = null
        adContainer = null
    }

    private fun createInReadAdListener(): InReadAdListener {
        return object : InReadAdListener {
            override fun onAdRatioUpdate(adRatio: AdRatio) = Unit

            override fun adOpportunityTrackerView(trackerView: AdOpportunityTrackerView) = Unit

            override fun onAdReceived(view: InReadAdView, ratio: AdRatio) {
                inReadAdView = view
                if (size == BannerSize.MultipleSizes) {
                    // For MultipleSizes the ad spans the full screen width in pixels, and the
                    // height comes from the ratio's calculateHeight for that width.
                    val screenWidth = Utils.screenSizePx(getActivity()).x
                    val screenHeight = ratio.calculateHeight(screenWidth)
                    customSize = CustomSize(screenWidth, screenHeight, true).also {
                        adContainer?.addView(view)
                        // The container's layout params are replaced with the pixel width and
                        // height of the custom size.
                        adContainer?.layoutParams = FrameLayout.LayoutParams(it.width, it.height)
                    }
                } else {
                    // For fixed sizes the view is added only if the container still exists, and
                    // the size's width and height in dp are converted to pixels for the layout
                    // params.
                    if (adContainer != null) {
                        adContainer?.addView(view)
                        size?.let {
                            val layoutParams = FrameLayout.LayoutParams(
                                Utils.convertDpToPixel(getActivity(), it.width),
                                Utils.convertDpToPixel(getActivity(), it.height),
                            )
                            adContainer?.layoutParams = layoutParams
                        }
                    }
                }
                // Loaded is reported whichever sizing branch ran.
                notifyListenerThatAdWasLoaded()
            }

            /**
             * A failed receive and an ad error both count as a failed load, with the SDK's text as
             * the message.
             */
            override fun onFailToReceiveAd(reason: String) = notifyListenerThatAdFailedToLoad(reason)

            override fun onAdImpression() = Unit

            override fun onAdClicked() {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdError(code: Int, message: String) = notifyListenerThatAdFailedToLoad(message)

            override fun onAdClosed() = Unit

            /**
             * Going fullscreen is reported as a pause, while the collapse back, close and
             * impression events are ignored.
             */
            override fun onAdExpandedToFullscreen() = notifyListenerPauseForAd()

            override fun onAdCollapsedFromFullscreen() = Unit
        }
    }
}
