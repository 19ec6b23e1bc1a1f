/*
 * Loads a YOC VIS.X banner for BannerAd. loadInternal parses a colon-separated adId, maps the
 * size, collects keyword targeting and builds a VisxAdManager. That manager's ActionTracker
 * callbacks drive everything afterwards. The manager, its ad container view and the price are
 * stored only in onAdResponseReceived, so getBannerView and getPrice return null until a response
 * arrives, and pause and resume reach the manager only after that. unloadInternal clears the
 * stored manager and view but keeps the price.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Logger
import com.yoc.visx.sdk.VisxAdManager
import com.yoc.visx.sdk.adview.tracker.ActionTracker

class YOCBanner : BannerAd() {
    /**
     * Set from the response callback; pause and resume forward to it when present.
     */
    private var visxAdManagerForBanner: VisxAdManager? = null
    private var bannerView: View? = null
    /**
     * Bid price and currency from the ad response; stays null until a response arrives.
     */
    private var price: Ad.Price? = null

    override fun getBannerView(): View? = bannerView

    override fun getPrice(): Ad.Price? = price

    public override fun unloadInternal() {
        visxAdManagerForBanner = null
        bannerView = null
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {
        val fields = adId.split(":").toTypedArray()
        // An adId with fewer than three fields fails before any SDK work. The warning is logged
        // only when WARN is loggable.
        if (fields.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this,
                    "not enough arguments for YOC config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.")
            return false
        }
        // For example, "a:b:c" has three fields and uses "c", while "a:b:c:d" uses the fourth
        // field "d". Fields beyond the fourth are ignored.
        val placementId = if (fields.size == 3) fields[2] else fields[3]
        // Banner768x90 is requested from the SDK as 728x90, and both 320-wide sizes as 320x50.
        val adSize = when (size) {
            BannerSize.Banner320x50, BannerSize.Banner320x53 -> Size(320, 50)
            BannerSize.Banner300x250 -> Size(300, 250)
            BannerSize.Banner768x90 -> Size(728, 90)
            else -> {
                notifyListenerThatAdFailedToLoad("Unsupported ad size requested.")
                return false
            }
        }
        val targetParams: MutableMap<String, String> = HashMap()
        val targetingInformation = targetingInformation
        if (targetingInformation != null) {
            val keywordTargetingMap = targetingInformation.keywordTargetingMap
            if (keywordTargetingMap != null) {
                // Each keyword's values are joined with commas, so key "sport" with ["football",
                // "tennis"] becomes "football,tennis". A missing targeting object or map leaves
                // targetParams empty.
                for ((key, values) in keywordTargetingMap) {
                    targetParams[key] = TextUtils.join(",", values)
                }
            }
        }
        val actionTracker: ActionTracker = createActionTracker()

        // Request for ad
        val builder = VisxAdManager.Builder()
            .context(this.activity)
            .callback(actionTracker)
            .visxAdUnitID(placementId)
            .adSize(adSize)
            .fixedSize()
        // Custom parameters are passed only when at least one keyword was collected.
        if (targetParams.isNotEmpty()) {
            builder.customTargetParams(targetParams)
        }
        // The ad outcome comes later through the tracker, so returning true does not mean an ad
        // has loaded.
        builder.build()
        return true
    }

    /**
     * The manager is paused before the base class. resume runs in the reverse order, base class
     * first and manager last.
     */
    override fun pause() {
        visxAdManagerForBanner?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        visxAdManagerForBanner?.resume()
    }

    private fun createActionTracker(): ActionTracker {
        return object : ActionTracker {
            override fun onAdClicked() {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdLeftApplication() {}
            override fun onAdRequestStarted(visxAdManager: VisxAdManager) {}
            override fun onAdViewable() {}
            override fun onAdResumeApplication() {}
            override fun onInterstitialWillBeClosed() {}
            override fun onInterstitialClosed() {}
            override fun onAdClosed() {}
            override fun onEffectChange(effect: String) {}
            override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}
            override fun stickyAdClosed(visxAdManager: VisxAdManager) {}
            override fun stickyAdOpened(visxAdManager: VisxAdManager) {}
            override fun onVideoFinished() {}
            /**
             * Every loading failure is reported as a load failure, whatever the code and isFinal
             * values are.
             */
            override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, code: Int, isFinal: Boolean) {
                notifyListenerThatAdFailedToLoad(message)
            }

            override fun onLandingPageOpened(inExternalBrowser: Boolean) {}
            override fun onLandingPageClosed() {}
            override fun onAdSizeChanged(width: Int, height: Int) {}
            override fun onAdResponseReceived(visxAdManager: VisxAdManager, priceValue: Double, currencyCode: String) {
                // Only the exact strings "USD" and "EUR" are recognised; anything else, such as
                // "usd" or "GBP", becomes UNKNOWN.
                val currency = if (currencyCode == "USD") PriceInfo.Currency.USD else if (currencyCode == "EUR") PriceInfo.Currency.EUR else PriceInfo.Currency.UNKNOWN
                // Manager, view and price are stored before the listener is notified, so
                // getBannerView and getPrice already return them when it reacts.
                visxAdManagerForBanner = visxAdManager
                bannerView = visxAdManager.adContainer
                price = Ad.Price(priceValue, currency)
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {}
            override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {}
        }
    }
}
