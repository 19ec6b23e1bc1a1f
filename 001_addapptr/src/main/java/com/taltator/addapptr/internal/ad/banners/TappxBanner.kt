/*
 * Adapts the Tappx banner SDK to BannerAd. loadInternal initializes the network via TappxHelper,
 * maps the requested BannerSize to a Tappx size, wraps a TappxBanner in a FrameLayout that
 * getBannerView hands out, and requests an ad built from the targeting information. Results come
 * back through a TappxBannerListener that forwards load, failure, click, expand and collapse to
 * BannerAd notifications. unloadInternal takes the SDK banner out of its container, destroys it
 * and clears both fields.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.RestrictTo

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.TappxHelper
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxBannerListener
import com.tappx.sdk.android.TappxBanner.AdSize

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class TappxBanner : BannerAd() {
    override fun getBannerView(): View? = bannerContainer

    private var bannerContainer: FrameLayout? = null
    private var tappxBanner: com.tappx.sdk.android.TappxBanner? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
    ): Boolean {
        // An init failure returns false without notifying the listener, unlike the
        // unsupported-size path below.
        if (!TappxHelper.init(activity, adId)) {
            return false
        }

        bannerContainer = FrameLayout(activity)

        tappxBanner = com.tappx.sdk.android.TappxBanner(activity, adId)

        // Banner768x90 maps to the 728x90 Tappx size, and both 320x50 and 320x53 map to 320x50;
        // any other size, such as MultipleSizes, fails the load with a message.
        val tappxSize = when (size) {
            BannerSize.Banner768x90 -> AdSize.BANNER_728x90
            BannerSize.Banner320x50, BannerSize.Banner320x53 -> AdSize.BANNER_320x50
            BannerSize.Banner300x250 -> AdSize.BANNER_300x250
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        // The configured banner is then added as a child of the container that getBannerView
        // returns.
        tappxBanner?.apply {
            setAdSize(tappxSize)
            setListener(createTappxBannerListener())
            setEnableAutoRefresh(false)
        }.also { bannerContainer?.addView(it) }

        tappxBanner?.loadAd(TappxHelper.createAdRequest(targetingInformation))

        return true
    }

    override fun unloadInternal() {
        // The SDK banner is removed from its container before destroy is called on it.
        bannerContainer?.removeView(tappxBanner)
        bannerContainer = null
        tappxBanner?.destroy()
        tappxBanner = null
    }

    private fun createTappxBannerListener(): TappxBannerListener {
        return object : TappxBannerListener {
            override fun onBannerLoaded(banner: com.tappx.sdk.android.TappxBanner?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onBannerLoadFailed(banner: com.tappx.sdk.android.TappxBanner?, errorCode: TappxAdError?) {
                // A null error code turns into the text "null" through Kotlin's toString on a
                // nullable value.
                notifyListenerThatAdFailedToLoad(errorCode.toString())
            }

            override fun onBannerClicked(banner: com.tappx.sdk.android.TappxBanner?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            /**
             * Expanding is reported as a pause, and collapsing again as a dismissal.
             */
            override fun onBannerExpanded(banner: com.tappx.sdk.android.TappxBanner?) {
                notifyListenerPauseForAd()
            }

            override fun onBannerCollapsed(banner: com.tappx.sdk.android.TappxBanner?) {
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }
    }
}
