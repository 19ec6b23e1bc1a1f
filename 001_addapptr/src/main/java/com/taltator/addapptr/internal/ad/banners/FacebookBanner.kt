/*
 * Loads an Audience Network banner for the BannerAd base class. It checks consent, normalizes the
 * placement id, initializes the SDK on demand, builds an AdView sized from the requested
 * BannerSize and starts the load. A listener forwards SDK callbacks to the base class
 * notifications. The view lives in adView from loadInternal until unloadInternal, and
 * getBannerView returns it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import androidx.annotation.RestrictTo
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.BannerAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class FacebookBanner : BannerAd() {
    private var adView: AdView? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
    ): Boolean {
        // Kept in a mutable local so the optional prefix can be stripped below.
        var facebookAdId: String = adId

        // Loading is blocked only when consent is required and this network's consent is
        // explicitly WITHHELD; any other consent state goes on to load.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
            return false
        }

        // Strips the seven-character prefix, so "Banner:123_456" becomes "123_456"; only these two
        // spellings are matched.
        if (facebookAdId.startsWith("Banner:") || facebookAdId.startsWith("banner:")) {
            facebookAdId = facebookAdId.substring(7)
        }

        // The SDK is initialized lazily, on the first load that finds it uninitialized.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }

        // Sizes not listed here, for example Banner320x50, fall through to the 50-pixel-high
        // banner.
        adView = when (size) {
            BannerSize.Banner768x90 -> AdView(activity, facebookAdId, AdSize.BANNER_HEIGHT_90)
            BannerSize.Banner300x250 -> AdView(activity, facebookAdId, AdSize.RECTANGLE_HEIGHT_250)
            BannerSize.Banner320x100 -> AdView(activity, facebookAdId, AdSize.BANNER_HEIGHT_90)
            else -> AdView(activity, facebookAdId, AdSize.BANNER_HEIGHT_50)
        }
        // The listener is attached through the load config, so all results arrive asynchronously.
        adView?.loadAd(adView?.buildLoadAdConfig()?.withAdListener(createListener())?.build())

        // True only means the request was issued; success or failure comes later through the
        // listener.
        return true
    }

    private fun createListener(): AdListener {
        return object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                notifyListenerThatAdFailedToLoad(adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                notifyListenerThatAdWasLoaded()
            }

            /**
             * A click is reported as a pause first and then as a click.
             */
            override fun onAdClicked(ad: Ad) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onLoggingImpression(ad: Ad) {

            }
        }
    }

    /**
     * Returns null before loadInternal runs and again after unloadInternal.
     */
    override fun getBannerView(): View? {
        return adView
    }

    /**
     * Destroying the view frees its SDK resources. Clearing the field keeps getBannerView from
     * handing out a destroyed view.
     */
    public override fun unloadInternal() {
        adView?.destroy()
        adView = null
    }
}
