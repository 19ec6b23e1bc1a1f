/*
 * Wraps a Xandr (AppNexus) InterstitialAdView as a FullscreenAd. loadInternal first has
 * AppNexusHelper initialise the SDK and apply consent. It then builds the view, pushes location,
 * targeting and custom keywords, reads an optional auto-close delay and starts the load. The
 * listener from createAdListener records the CPM price and reports load, failure and the first
 * click. showInternal chooses a timed or a plain display, pause and resume are forwarded to the
 * view, and unloadInternal destroys it.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.InterstitialAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppNexusHelper
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AppNexusFullscreen : FullscreenAd() {
    private var fullscreen: InterstitialAdView? = null
    /**
     * A value of 0 means a plain show. The field is not reset between loads.
     */
    private var autoDismissDelay = 0
    /**
     * Filled in when a load succeeds, so getPrice returns null before then.
     */
    private var price: Ad.Price? = null
    /**
     * Reset on each load so that only one click is reported per loaded ad.
     */
    private var notifiedClick = false
    override fun getPrice(): Ad.Price? = price

    /**
     * Loads a fullscreen with provided ID. Returns false if call failed (low-level error), true otherwise.
     * adId - Xandr placement ID
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // If initialisation fails, the failure is reported and no view is created.
        if (!AppNexusHelper.initAndReconfigureConsent(activity, config.extraInfo)) {
            notifyListenerThatAdFailedToLoad("Failed to initialise Xandr(AppNexus) SDK")
            return false
        }
        notifiedClick = false
        fullscreen = InterstitialAdView(activity).apply {
            // The close button is configured with zero delay, and clicks open the device browser.
            closeButtonDelay = 0
            placementID = adId
            setAdListener(createAdListener())
            setClickThroughAction(ANClickThroughAction.OPEN_DEVICE_BROWSER)
            closeButtonDelay = 0
            placementID = adId
            setAdListener(createAdListener())
            setClickThroughAction(ANClickThroughAction.OPEN_DEVICE_BROWSER)
        }

        /* add targeted location. */
        SDKSettings.setLocationEnabled(LocationUtils.isGeoTrackingEnabled)
        // The geo-tracking flag is applied on every load, but a location is set only when one is
        // available.
        val location = LocationUtils.getLocation()
        if (location != null) {
            SDKSettings.setLocation(location)
        }

        /* add targeting information. */AppNexusHelper.setUpTargeting(fullscreen!!, targetingInformation)
        // Every keyword/value pair from keywordTargetingMap is added to the view as a custom
        // keyword.
        targetingInformation?.let { info ->
            info.keywordTargetingMap?.values?.forEach { _ ->
                info.keywordTargetingMap!!.forEach { (keyword, value) ->
                    value.forEach {
                        fullscreen?.addCustomKeywords(keyword, it)
                    }
                }
            }
        }
        // A configured autoCloseTime overrides the delay; without one, the earlier value
        // (initially 0) stays.
        AdNetworkConfigurationsHelper.getAdNetworkOptions()?.appNexusOptions?.autoCloseTime?.let {
            autoDismissDelay = it
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Found value: $autoDismissDelay for AppNexus autoclose delay."))
            }
        }
        // Returns true once the request is issued; success or failure arrives later through the
        // listener.
        fullscreen?.loadAd()
        return true
    }

    private fun createAdListener(): AdListener = object : AdListener {
        override fun onAdLoaded(nativeAdResponse: NativeAdResponse) {}
        override fun onAdLoaded(ad: AdView) {
            // The CPM is stored as a USD price before load is notified, so getPrice is already
            // valid for the listener.
            price = Ad.Price(ad.adResponseInfo.cpm, PriceInfo.Currency.USD)
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdRequestFailed(adView: AdView, errorCode: ResultCode) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${errorCode.message}")
        }

        override fun onAdExpanded(adView: AdView) {}
        override fun onAdCollapsed(adView: AdView) {}
        override fun onAdClicked(adView: AdView) {
            // Repeated clicks on the same loaded ad are suppressed.
            if (!notifiedClick) {
                notifiedClick = true
                notifyListenerThatAdWasClicked()
            }
        }

        override fun onAdClicked(adView: AdView, clickUrl: String) {}
        override fun onLazyAdLoaded(adView: AdView) {}
        override fun onAdImpression(adView: AdView?) {}
    }

    override fun pause() {
        super.pause()
        fullscreen?.activityOnPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        fullscreen?.activityOnResume()
    }

    public override fun showInternal(): Boolean {
        fullscreen?.let { fullscreen ->
            if (fullscreen.isReady) {
                // For example, an autoCloseTime of 5 calls showWithAutoDismissDelay(5), while 0 or
                // a negative value calls plain show().
                if (autoDismissDelay > 0) {
                    fullscreen.showWithAutoDismissDelay(autoDismissDelay)
                } else {
                    fullscreen.show()
                }
                // Pause and shown are notified right after the show call, not from a listener
                // callback.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                return true
            }
        }
        return false
    }

    public override fun unloadInternal() {
        // After this, showInternal returns false and getAdditionalInfo yields "creativeId:null"
        // until the next load.
        fullscreen?.destroy()
        fullscreen = null
    }

    override fun getAdditionalInfo(): String? {
        return "creativeId:${fullscreen?.adResponseInfo?.creativeId}"
    }

}
