/*
 * Loads an AppLovin banner. It splits the ad id into an SDK key and an optional zone, maps the
 * BannerSize to an AppLovin size, and initializes the shared SDK, then builds, wires and loads the
 * view inside the init callback. Results and clicks reach the Ad listener through the AppLovin
 * load and click listeners. adView is the only state: the callback writes it, getBannerView reads
 * it and unloadInternal clears it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View

import androidx.annotation.RestrictTo

import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd

/**
 * One AppLovin (non-MAX) banner per instance. The view is created in the SDK's init callback, so
 * getBannerView returns null until then.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AppLovinBanner : BannerAd() {
    private var adView: AppLovinAdView? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
    ): Boolean {
        // Ad ID format: "sdkKey" or "sdkKey:zoneId"; parts after the second are ignored.
        val adIdParts = adId.split(":")
        val sdkKey = adIdParts[0]
        val zoneId: String? = if (adIdParts.size >= 2) adIdParts[1] else null

        // Both 320 sizes map to BANNER and Banner768x90 to LEADER; any other size fails at once.
        val adSize = when (size) {
            BannerSize.Banner320x53, BannerSize.Banner320x50 -> AppLovinAdSize.BANNER
            // Banner300x250 is the only size sent as MREC.
            BannerSize.Banner300x250 -> AppLovinAdSize.MREC
            BannerSize.Banner768x90 -> AppLovinAdSize.LEADER
            else -> {
                // The listener hears the failure at once and the caller also gets false, before
                // any SDK work starts.
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity).build()
        // getInstance takes only the activity, so AppLovin adapters share one SDK object; the key
        // travels only in initConfig.
        val sdk = AppLovinSdk.getInstance(activity)
        // The user identifier is set before initialize so it applies to this session.
        targetingInformation?.userTargeting?.userID?.let {
            sdk.settings.userIdentifier = it
        }

        // True means loading started; the result arrives through the load listener.
        sdk.initialize(initConfig) {
            // With a zone the view loads that zone; without one it loads a generic ad of the
            // chosen size.
            val view = if (zoneId != null) {
                AppLovinAdView(sdk, adSize, zoneId, activity)
            } else {
                AppLovinAdView(sdk, adSize, activity)
            }
            // Listeners are set before loadNextAd so that no response can arrive unheard.
            view.setAdLoadListener(createAdLoadListener())
            view.setAdClickListener(createAdClickListener())
            view.loadNextAd()
            adView = view
        }
        return true
    }

    /**
     * Each call builds a new listener; loads and failures both go through the base notify methods,
     * which do nothing once unload has dropped the listener.
     */
    private fun createAdLoadListener(): AppLovinAdLoadListener {
        return object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                notifyListenerThatAdWasLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                // The raw code goes into the reason text; for example, 5 becomes "error code 5".
                notifyListenerThatAdFailedToLoad("error code $errorCode")
            }
        }
    }

    private fun createAdClickListener(): AppLovinAdClickListener {
        return object : AppLovinAdClickListener {
            override fun adClicked(ad: AppLovinAd) {
                // The pause is reported before the click.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun getBannerView(): View? {
        return adView
    }

    override fun unloadInternal() {
        // Destroyed before the reference is dropped; safe when no view was created yet.
        adView?.destroy()
        adView = null
    }
}
