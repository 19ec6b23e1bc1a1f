/*
 * Loads and shows an AppLovin interstitial in two steps. loadInternal initializes the shared SDK;
 * in the init callback it applies the user id and mute setting and requests an ad for the zone or
 * a generic interstitial, keeping the SDK and the received ad in fields. showInternal needs both
 * fields, builds a fresh interstitial for the current activity and renders the stored ad with new
 * display and click listeners.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import androidx.annotation.RestrictTo

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.internal.ad.FullscreenAd

/**
 * One AppLovin (non-MAX) interstitial per instance. Each load fetches its own ad object, so several
 * instances may use the same zone ID at once.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AppLovinFullscreen : FullscreenAd() {
    private var sdk: AppLovinSdk? = null
    private var ad: AppLovinAd? = null
    /**
     * Set on the first click and never cleared here, not even by unloadInternal.
     */
    private var adWasClicked = false

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // Ad ID format: "sdkKey" or "sdkKey:zoneId"; parts after the second are ignored.
        val adIdParts = adId.split(":")
        val sdkKey = adIdParts[0]
        val zoneId: String? = if (adIdParts.size >= 2) adIdParts[1] else null

        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity).build()
        val sdk = AppLovinSdk.getInstance(activity)
        // This callback runs after loadInternal has already returned true, so the load result
        // reaches the listener only through notifications.
        sdk.initialize(initConfig) {
            targetingInformation?.userTargeting?.userID?.let {
                sdk.settings.userIdentifier = it
            }
            // The mute choice read through isMuteVideoAds is written to the shared SDK settings
            // before each request.
            sdk.settings.isMuted = isMuteVideoAds
            // Stored before the request, so for a while sdk is set while ad is still null, and
            // showInternal still returns false.
            this.sdk = sdk

            if (zoneId != null) {
                sdk.adService.loadNextAdForZoneId(zoneId, createAdLoadListener())
            } else {
                sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, createAdLoadListener())
            }
        }
        return true
    }

    private fun createAdLoadListener(): AppLovinAdLoadListener {
        return object : AppLovinAdLoadListener {
            override fun adReceived(loadedAd: AppLovinAd) {
                // The ad is stored before the listener hears of it, so a show started from
                // onAdLoaded finds it.
                ad = loadedAd
                notifyListenerThatAdWasLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code $errorCode")
            }
        }
    }

    private fun createAdDisplayListener(): AppLovinAdDisplayListener {
        return object : AppLovinAdDisplayListener {
            override fun adDisplayed(ad: AppLovinAd) {
                // The pause is reported before the shown event, so the app is paused by the time
                // the impression is reported.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            // Dismissal is not forwarded to the listener.
            override fun adHidden(ad: AppLovinAd) {
            }
        }
    }

    private fun createAdClickListener(): AppLovinAdClickListener {
        return object : AppLovinAdClickListener {
            override fun adClicked(ad: AppLovinAd) {
                if (!adWasClicked) {
                    adWasClicked = true
                    // Report the click only once per ad
                    notifyListenerThatAdWasClicked()
                }
            }
        }
    }

    /**
     * Returns false when no ad was received, for example before the SDK finished initializing.
     */
    override fun showInternal(): Boolean {
        val sdk = sdk ?: return false
        val loadedAd = ad ?: return false
        // Each show builds a new interstitial on the activity from the last load or resume.
        AppLovinInterstitialAd.create(sdk, activity).apply {
            setAdDisplayListener(createAdDisplayListener())
            setAdClickListener(createAdClickListener())
            showAndRender(loadedAd)
        }
        return true
    }

    override fun unloadInternal() {
        ad = null
        sdk = null
    }
}
