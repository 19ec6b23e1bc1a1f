/*
 * Wraps an AppLovin MAX interstitial as a FullscreenAd. loadInternal parses the ad ID, starts the
 * AppLovin SDK, and creates and loads the interstitial inside the SDK's initialization callback.
 * The listener from createMaxAdListener reports load, display, click and load failure back through
 * the inherited notify methods. showInternal shows the ad only once the interstitial is ready, and
 * unloadInternal releases the unit ID in AppLovinMaxHelper and destroys the interstitial.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinMaxHelper
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AppLovinMaxFullscreen : FullscreenAd() {

    private var adUnitId: String? = null
    private var interstitialAd: MaxInterstitialAd? = null
    private var creativeId: String? = null

    /**
     * Loads a fullscreen with provided ad ID. Returns false if the ad ID is invalid, true if the ad is loading now.
     * adId - AppLovin SDK key and ad unit ID, separated by ":"
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // For example, "key:unit" splits into ["key", "unit"]: the first part goes to the SDK
        // initialization and the second becomes the ad unit ID. Any parts after the second are
        // ignored, and fewer than two parts take the failure branch.
        val adIdParts = adId.split(":").toTypedArray()
        if (adIdParts.size >= 2) {
            val accountId: String = adIdParts[0]
            this.adUnitId = adIdParts[1]
            val initConfig = AppLovinSdkInitializationConfiguration.builder(accountId, activity)
                .setMediationProvider("max")
                .build()
            val sdk = AppLovinSdk.getInstance(activity)
            // The user identifier is written to the SDK settings before initialize is called.
            val userId = targetingInformation?.userTargeting?.userID
            if (userId != null) {
                sdk.settings.userIdentifier = userId
            }
            val unitId = adIdParts[1]
            // The callback runs later, so interstitialAd stays null until it does and showInternal
            // returns false until then. The true returned below only means loading has started.
            sdk.initialize(initConfig) {
                sdk.settings.isMuted = isMuteVideoAds
                interstitialAd = MaxInterstitialAd(unitId, sdk, activity).apply {
                    setListener(createMaxAdListener())
                    loadAd()
                }
            }
            return true
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(AppLovinMaxFullscreen::class.java, "Not enough arguments for AppLovinMax config! Check your network key configuration."))
            }
            // A malformed ID is reported to the listener right away, and the method returns false.
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
        }
        return false
    }

    override fun showInternal(): Boolean {
        // Requires both that the interstitial exists and that the SDK says it is ready.
        if (interstitialAd != null && interstitialAd!!.isReady) {
            interstitialAd!!.showAd()
            return true
        }
        return false
    }

    override fun unloadInternal() {
        // adUnitId is set only when parsing succeeds, so after a bad ID nothing is removed.
        adUnitId?.let { AppLovinMaxHelper.removeUnitIdInUse(it) }
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        interstitialAd = null
    }

    private fun createMaxAdListener(): MaxAdListener {
        return object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // The creative ID is stored before notifying, so the listener can already read it
                // through getAdditionalInfo.
                creativeId = ad.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdDisplayed(ad: MaxAd) {
                // The pause is signalled before the ad is reported as shown.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdHidden(ad: MaxAd) {
            }

            override fun onAdClicked(ad: MaxAd) {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {

            }
        }
    }

    override fun getAdditionalInfo(): String? {
        // Before any load, or after a failed one, this yields "creativeId:null".
        return "creativeId:$creativeId"
    }
}
