/*
 * Loads an AppLovin MAX banner from an adId of the form accountId:adUnitId. It maps the requested
 * BannerSize to a MAX format and rejects anything it cannot handle before any SDK work starts. The
 * SDK is initialized with the account id, and the MaxAdView is created and loaded only in the
 * initialization callback, so getBannerView returns null until then. The view's listener records
 * the creative id and forwards load, failure and click events to the base class.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View

import androidx.annotation.RestrictTo

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AppLovinMaxBanner : BannerAd() {

    private var adView: MaxAdView? = null
    private var creativeId: String? = null

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {
        // Example: "acc:unit" gives accountId "acc" and adUnitId "unit"; "a:b:c" uses only "a" and
        // "b", while a string without a colon fails below.
        val adIdParts = adId.split(":")

        if (adIdParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(AppLovinMaxBanner::class.java, "Not enough arguments for AppLovinMax config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }

        val accountId = adIdParts[0]
        val adUnitId = adIdParts[1]

        // Banner320x53 shares the BANNER format with Banner320x50; any size not listed fails the
        // load synchronously with a false return.
        val adFormat = when (size) {
            BannerSize.Banner320x53, BannerSize.Banner320x50 -> MaxAdFormat.BANNER
            BannerSize.Banner300x250 -> MaxAdFormat.MREC
            BannerSize.Banner768x90 -> MaxAdFormat.LEADER
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        val initConfiguration = AppLovinSdkInitializationConfiguration.builder(accountId, activity)
            .setMediationProvider("max")
            .build()
        val sdk = AppLovinSdk.getInstance(activity)
        // The user id is applied to the SDK settings before initialize is called, and only when
        // one is present.
        targetingInformation?.userTargeting?.userID?.let {
            sdk.settings.userIdentifier = it
        }

        sdk.initialize(initConfiguration) {
            // AppLovin SDK is initialized, start loading ads

            val adView = MaxAdView(adUnitId, adFormat, activity)
            adView.setListener(createMaxAdViewAdListener())
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            // Auto-refresh is stopped so the view does not replace this ad on its own.
            adView.stopAutoRefresh()
            adView.loadAd()
            this.adView = adView
        }

        // True only means the load was started; success or failure arrives later through the
        // listener.
        return true
    }

    override fun getBannerView(): View? {
        return adView
    }

    override fun unloadInternal() {
        // The view is destroyed before the reference is cleared; if initialization has not
        // finished, there is nothing to destroy.
        adView?.destroy()
        adView = null
    }

    private fun createMaxAdViewAdListener(): MaxAdViewAdListener {
        return object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // The creative id is stored before the loaded notification so getAdditionalInfo
                // can report it.
                creativeId = ad.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdDisplayed(ad: MaxAd) {}
            override fun onAdHidden(ad: MaxAd) {}
            override fun onAdClicked(ad: MaxAd) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdCollapsed(ad: MaxAd) {}
        }
    }

    override fun getAdditionalInfo(): String? {
        return "creativeId:$creativeId"
    }

}
