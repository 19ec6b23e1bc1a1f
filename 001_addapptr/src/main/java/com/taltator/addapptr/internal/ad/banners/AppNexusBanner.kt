/*
 * Loads one Xandr (AppNexus) banner through the library's BannerAd flow. loadInternal initialises
 * the SDK and splits the ad id into a placement and optional "WxH" sizes. It then configures a
 * BannerAdView from the global network options, location and targeting, wraps the view in a
 * FrameLayout and starts the request. The listener from createAdListener later fills the shared
 * price and customSize fields and reports load, failure, click and dismissal. pause, resume and
 * unloadInternal forward lifecycle calls to the view held in banner, while getBannerView hands out
 * the surrounding frame.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.RestrictTo

import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdSize
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppNexusHelper
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AppNexusBanner : BannerAd() {

    /**
     * Set only in onAdLoaded, from the response CPM in USD; it stays null before a load or after a
     * failed one.
     */
    private var price: Ad.Price? = null
    override fun getPrice() = price

    private var bannerFrame: FrameLayout? = null
    private var banner: BannerAdView? = null

    /**
     * Filled only for multi-size configs, with the dimensions of the creative that actually
     * arrived.
     */
    private var customSize: CustomSize? = null
    override fun getCustomSize() = customSize

    /**
     * Set by loadInternal when the ad id carries sizes; the frame layout and onAdLoaded both read
     * it later.
     */
    private var usesMultipleSizes: Boolean = false

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String //unused
    ): Boolean {
        if (!AppNexusHelper.initAndReconfigureConsent(activity, config.extraInfo)) {
            notifyListenerThatAdFailedToLoad("Failed to initialise Xandr(AppNexus) SDK")
            return false
        }

        // The ad id is colon-separated, with the placement first and any sizes after it. For
        // example, "123:320x50:300x250" gives placement "123" and two sizes.
        val adIdParts = adId.split(":").toTypedArray()
        val adUnitId = adIdParts[0]

        val adSizes: ArrayList<AdSize> = ArrayList()
        // A size list and BannerSize.MultipleSizes must go together; either mismatch fails the
        // load before any SDK view is created.
        if (adIdParts.size > 1) {
            if (size != BannerSize.MultipleSizes) {
                val message = "Obtained config with multiple banner sizes for fixed-size banner."
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, message))
                }
                notifyListenerThatAdFailedToLoad(message)
                return false
            }

            usesMultipleSizes = true
            // One malformed entry fails the whole load rather than being skipped. "320" with no
            // height throws an index error, and a non-numeric part throws NumberFormatException.
            try {
                for (i in 1 until adIdParts.size) {
                    val sizeParts = adIdParts[i].split("x").toTypedArray()
                    val width = sizeParts[0].toInt()
                    val height = sizeParts[1].toInt()
                    adSizes.add(AdSize(width, height))
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(this, "Exception when parsing banner sizes for AppNexus: ${e.message}")
                    )
                }
                notifyListenerThatAdFailedToLoad("Exception when parsing banner sizes")
                return false
            }
        } else if (size == BannerSize.MultipleSizes) {
            val message = "Obtained config without banner sizes for multi-size banner."
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, message))
            }
            notifyListenerThatAdFailedToLoad(message)
            return false
        }

        // The label lets the inner FrameLayout apply block refer to this banner view rather than
        // to the frame itself.
        BannerAdView(activity).apply bannerView@{
            placementID = adUnitId

            clickThroughAction = ANClickThroughAction.OPEN_DEVICE_BROWSER

            adListener = createAdListener()

            // Each option is applied only when it is present in the global configuration;
            // otherwise the view keeps its default.
            AdNetworkConfigurationsHelper.adNetworkOptions
                ?.appNexusOptions
                ?.supportVideoBanner
                ?.also {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(
                                this@AppNexusBanner,
                                "Found value: $it for AppNexus video banners setting in configuration object."
                            )
                        )
                    }
                    allowVideoDemand = it
                }

            AdNetworkConfigurationsHelper.adNetworkOptions
                ?.appNexusOptions
                ?.supportNativeBanner
                ?.also {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(
                                this@AppNexusBanner,
                                "Found value: $it for AppNexus native banners setting in configuration object."
                            )
                        )
                    }
                    allowNativeDemand = it
                    enableNativeRendering(it)
                }

            // Location settings are global SDK state and are applied again on every load.
            SDKSettings.setLocationEnabled(LocationUtils.isGeoTrackingEnabled)
            LocationUtils.location?.also {
                SDKSettings.setLocation(it)
            }

            AppNexusHelper.setUpTargeting(this, targetingInformation)

            bannerFrame = FrameLayout(activity).apply {
                // A multi-size banner gets a wrap-content frame that fits whatever creative
                // arrives. A fixed banner gets a frame sized in pixels from its dp size.
                val params = if (usesMultipleSizes) {
                    setAdSizes(adSizes)
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                } else {
                    var width = size.width
                    var height = size.height

                    // A width of 768 and a height of 53 are replaced before the request and the
                    // frame sizing. For example, a 320x53 size is requested as 320x50.
                    if (width == 768) {
                        width = 728
                    }
                    if (height == 53) {
                        height = 50
                    }
                    setAdSize(width, height)

                    FrameLayout.LayoutParams(
                        Utils.convertDpToPixel(activity, width), Utils.convertDpToPixel(activity, height)
                    )
                }

                addView(this@bannerView, params)
            }

            // An interval of 0 turns off the view's automatic refresh, so new ads come only from
            // new calls to this method.
            setAutoRefreshInterval(0)
            // Stored before loadAd so that pause, resume and unloadInternal can reach the view
            // while the request is still pending.
            banner = this

            loadAd()
        }

        // True only means the request was started; success or failure arrives later through the
        // listener.
        return true
    }

    private fun createAdListener(): AdListener =
        object : AdListener {
            override fun onAdLoaded(adView: AdView) {
                // Fixed-size loads leave customSize null.
                if (usesMultipleSizes) {
                    customSize = CustomSize(adView.creativeWidth, adView.creativeHeight, false)
                }
                price = Ad.Price(adView.adResponseInfo.cpm, PriceInfo.Currency.USD)
                notifyListenerThatAdWasLoaded()
            }

            // Native responses are ignored by this banner.
            override fun onAdLoaded(nativeAdResponse: NativeAdResponse) {}

            override fun onAdRequestFailed(adView: AdView, resultCode: ResultCode) {
                notifyListenerThatAdFailedToLoad("Ad request failed: ${resultCode.message}")
            }

            // An expansion is handled like a click: the app is asked to pause and a click is
            // reported. onAdCollapsed later reports the dismissal.
            override fun onAdExpanded(adView: AdView) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked() // an expansion is reported as a click
            }

            override fun onAdCollapsed(adView: AdView) {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            // Clicks are reported only through the overload without a URL below.
            override fun onAdClicked(adView: AdView, url: String) {
                /* NOOP */
            }

            override fun onAdClicked(adView: AdView) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdImpression(adView: AdView) {
                /* NOOP */
            }

            @Suppress("EmptyFunctionBlock")
            override fun onLazyAdLoaded(adView: AdView) {
            }
        }

    override fun pause() {
        super.pause()
        banner?.activityOnPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        banner?.activityOnResume()
    }

    public override fun getBannerView(): View? = bannerFrame

    /**
     * Dropping the reference turns later pause and resume calls into no-ops.
     */
    public override fun unloadInternal() {
        banner?.destroy()
        banner = null
    }

    /**
     * Reads the creative id of the last response; the text becomes "creativeId:null" when there is
     * no view or no response.
     */
    override fun getAdditionalInfo(): String? =
        "creativeId:" + banner?.adResponseInfo?.creativeId
}
