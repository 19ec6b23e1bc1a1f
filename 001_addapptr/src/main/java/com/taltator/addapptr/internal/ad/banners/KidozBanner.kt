/*
 * Loads a Kidoz banner that fills the parent's width and wraps its height. It accepts only
 * multi-size configurations and initialises Kidoz through KidozHelper with the ad ID. On success
 * it creates the view, attaches a callback and starts loading without showing. The callback shows
 * the view once an ad arrives and installs the click listener at that point. getCustomSize hands
 * the layout size to the base class, and unloadInternal destroys the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleBannerHelper
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.kidoz.sdk.api.ads.banner.BannerAdCallback
import com.kidoz.sdk.api.ads.banner.KidozBannerView
import com.kidoz.sdk.api.general.KidozError

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class KidozBanner : BannerAd() {

    private var kidozBanner: KidozBannerView? = null
    /**
     * Null until a load passes initialisation; unloadInternal does not reset it.
     */
    private var customSize: CustomSize? = null

    override fun getBannerView(): View? {
        return kidozBanner
    }

    override fun getCustomSize(): CustomSize? {
        return customSize
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {
        // Every size other than MultipleSizes is refused with a warning log and a false return.
        if (size != BannerSize.MultipleSizes) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        GoogleBannerHelper::class.java,
                        "Kidoz supports only config with multi-size banners." +
                                " Check your network key configuration."
                    )
                )
            }
            return false
        }

        // If initialisation returns an error, that message is reported as a load failure and no
        // view is created.
        when (val initkidozResult = KidozHelper.initialize(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(initkidozResult.message)
                return false
            }
            is ActionResult.Success -> {
                customSize =
                    CustomSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                kidozBanner = KidozBannerView(activity)
                kidozBanner?.setKidozBannerListener(createBannerAdCallback())
                // The view is laid out before load but kept hidden until onAdLoaded calls show().
                kidozBanner?.setLayoutWithoutShowing()
                kidozBanner?.load()
            }
        }
        return true
    }

    override fun unloadInternal() {
        kidozBanner?.destroy()
        kidozBanner = null
    }

    private fun createBannerAdCallback() = object : BannerAdCallback {
        // The view is shown and made clickable before the loaded notification goes out, so it is
        // visible when listeners react.
        override fun onAdLoaded() {
            kidozBanner?.show()
            kidozBanner?.setOnClickListener {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailedToLoad(error: KidozError?) {
            notifyListenerThatAdFailedToLoad(error?.message)
        }

        // Shown, show-failure, close and impression events are received but not forwarded.
        override fun onAdShown() {

        }

        override fun onAdFailedToShow(error: KidozError?) {

        }

        override fun onAdClosed() {

        }

        override fun onAdImpression() {

        }
    }
}
