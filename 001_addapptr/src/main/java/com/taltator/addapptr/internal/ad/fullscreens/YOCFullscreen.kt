/*
 * Loads a YOC VisxAdManager interstitial from a colon-separated ad id and reports its price, load,
 * show and click events to the fullscreen base class. Loading checks that the id has at least
 * three parts, flattens keyword targeting into comma-joined strings, and builds the manager with
 * an action tracker. The manager is kept only when the tracker reports that loading finished, and
 * that stored instance is what showing and unloading act on. The price comes from the bid
 * response, which the tracker receives before loading finishes.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.util.Size
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.module.Logger
import com.yoc.visx.sdk.VisxAdManager
import com.yoc.visx.sdk.adview.tracker.ActionTracker

internal class YOCFullscreen : FullscreenAd() {
    private var visxAdManagerForFullscreen: VisxAdManager? = null
    private var price: Ad.Price? = null

    override fun getPrice(): Ad.Price? {
        return price
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val splittedAdId = adId.split(":").toTypedArray()

        // An id with fewer than three colon-separated parts, for example "a:b", logs a warning
        // when that level is loggable, reports a failed load and returns false.
        if (splittedAdId.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "Not enough arguments for YOC config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.")
            return false
        }

        // The ad unit id is the third part of adId, or the fourth if there are more than three parts
        val adUnitId = if (splittedAdId.size == 3) splittedAdId[2] else splittedAdId[3]

        val customTargetParams: MutableMap<String, String> = HashMap()
        getTargetingInformation()?.keywordTargetingMap?.let {
            for (value in it.values) {
                for ((key, list) in it) {
                    // Each key's list becomes one comma-joined string, so ["x","y"] becomes "x,y".
                    customTargetParams[key] = TextUtils.join(",", list)
                }
            }
        }

        val builder = VisxAdManager.Builder()
            .context(activity)
            .callback(createActionTracker())
            .visxAdUnitID(adUnitId)
            .adSize(arrayOf(Size(320, 480)))
            .interstitial()
        // Target params are passed to the builder only when some keyword targeting exists.
        if (customTargetParams.isNotEmpty()) {
            builder.customTargetParams(customTargetParams)
        }
        // The built manager is not kept here; it reaches visxAdManagerForFullscreen only through
        // onAdLoadingFinished.
        builder.build()

        return true
    }

    override fun showInternal(): Boolean {
        visxAdManagerForFullscreen?.let {
            // Pause and shown are notified right after the show call, not from a tracker callback;
            // while no manager is stored, this returns false.
            it.showModalInterstitial()
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    override fun unloadInternal() {
        // The manager is paused and then stopped, but the reference itself stays in the field.
        visxAdManagerForFullscreen?.pause()
        visxAdManagerForFullscreen?.stop()
    }

    private fun createActionTracker(): ActionTracker {
        return object : ActionTracker {
            override fun onAdRequestStarted(visxAdManager: VisxAdManager) {}

            override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {
                // Any currency other than "USD" or "EUR", for example "GBP", maps to UNKNOWN,
                // while the amount is stored unchanged.
                val currencyType: PriceInfo.Currency = when (currency) {
                    "USD" -> PriceInfo.Currency.USD
                    "EUR" -> PriceInfo.Currency.EUR
                    else -> PriceInfo.Currency.UNKNOWN
                }
                this@YOCFullscreen.price = Ad.Price(price, currencyType)
            }

            override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {}

            override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {
                visxAdManagerForFullscreen = visxAdManager
                notifyListenerThatAdWasLoaded()
            }

            override fun onEffectChange(effect: String) {}

            override fun onAdSizeChanged(width: Int, height: Int) {}

            override fun onAdViewable() {}

            override fun onInterstitialWillBeClosed() {}

            override fun onInterstitialClosed() {}

            override fun onAdClosed() {}

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdLeftApplication() {}

            override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, isFinal: Boolean) {
                // Every loading failure is reported as a failed load, whatever isFinal says.
                notifyListenerThatAdFailedToLoad(message)
            }

            override fun onLandingPageOpened(inExternalBrowser: Boolean) {}

            override fun onLandingPageClosed() {}

            override fun onAdResumeApplication() {}

            override fun onVideoFinished() {}

            override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}

            override fun stickyAdOpened(visxAdManager: VisxAdManager) {}

            override fun stickyAdClosed(visxAdManager: VisxAdManager) {}
        }
    }
}
