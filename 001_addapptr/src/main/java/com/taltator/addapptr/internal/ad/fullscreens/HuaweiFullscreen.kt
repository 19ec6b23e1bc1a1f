/*
 * Adapts a Huawei Ads interstitial to FullscreenAd. loadInternal initializes the SDK, applies the
 * mute setting and request options, and starts loading. The listener forwards load, failure, click
 * and open events to the base class's notify calls. showInternal shows only an ad that the SDK
 * reports as loaded.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import androidx.annotation.RestrictTo
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.InterstitialAd
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.HuaweiHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class HuaweiFullscreen : FullscreenAd() {
    private var interstitialAd: InterstitialAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // Initialization and the mute setting are applied on every load, before the request is
        // built.
        HwAds.init(activity)
        HwAds.setVideoMuted(isMuteVideoAds)
        // Request options are set through HuaweiHelper from this ad's configured network before
        // the AdParam is built.
        HuaweiHelper.setRequestOptions(config.network)
        val request = AdParam.Builder().build()

        interstitialAd = InterstitialAd(activity).apply {
            setAdId(adId)
            adListener = createAdListener()
            loadAd(request)
        }
        // True means only that loading has started, and the result comes through the listener.
        return true
    }

    override fun showInternal(): Boolean {
        interstitialAd?.let {
            // An ad that is still loading or has failed is not shown, and the method returns
            // false.
            if (it.isLoaded) {
                it.show(activity)
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        // Only the reference is dropped, and nothing is called on the SDK ad.
        interstitialAd = null
    }

    private fun createAdListener() = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailed(errorCode: Int) {
            // The SDK gives only a numeric code, which becomes the failure message, for example
            // "error code 3".
            notifyListenerThatAdFailedToLoad("error code $errorCode")
            super.onAdFailed(errorCode)
        }

        override fun onAdClicked() {
            notifyListenerThatAdWasClicked()
            super.onAdClicked()
        }

        override fun onAdOpened() {
            // Opening the ad calls notifyListenerPauseForAd and then notifyListenerThatAdIsShown.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            super.onAdOpened()
        }
    }
}
