/*
 * Loads and shows a Google Mobile Ads full-screen ad, either an interstitial or an app open ad,
 * chosen from the ad ID passed to loadInternal. Loading first initializes MobileAds, applies the
 * mute setting and child-directed tag, then builds a request carrying consent extras, the
 * waterfall ID and targeting. The load callbacks store the returned ad, attach a shared content
 * callback and a paid-event listener, and notify the listener. showInternal later shows whichever
 * ad is stored, and unloadInternal detaches the callbacks and clears both ads and the load
 * timestamp.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.os.Bundle
import android.util.Log

import androidx.annotation.RestrictTo

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AdMobFullscreen : FullscreenAd() {

    /**
     * At most one of these two ad fields is filled by a single load, because each load takes only
     * one branch of the ad-type check.
     */
    private var interstitialAd: InterstitialAd? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Milliseconds since the epoch when the app open ad arrived; showInternal compares it with the
     * current time to enforce the age limit.
     */
    private var timeWhenLoadedAppOpenAds: Long = 0L

    /**
     * The interstitial is checked first. False is returned when nothing is loaded or the app open
     * ad is 14,400,000 ms or older; for example, an ad loaded 5 hours ago (18,000,000 ms) is not
     * shown.
     */
    override fun showInternal(): Boolean {
        when {
            interstitialAd != null -> {
                interstitialAd?.show(activity)
                return true
            }
            // App open ads are shown only within four hours after loading.
            appOpenAd != null && (System.currentTimeMillis() - timeWhenLoadedAppOpenAds) < ONE_HOUR * 4 -> {
                appOpenAd?.show(activity)
                return true
            }
            else -> return false
        }
    }

    /**
     * The adId is either "<adUnitId>" or "<adType>:<adUnitId>",
     * where adType is "Fullscreen" or "AppOpen".
     **/
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // "AppOpen:abc" gives adType "AppOpen" and unit "abc", while "abc" alone keeps the default
        // "Fullscreen". For "a:b:c" only the first two parts are used.
        val adIdParts = adId.split(":").toTypedArray()

        var adUnitId: String? = null
        var adType = "Fullscreen"

        if (adIdParts.size >= 2) {
            adType = adIdParts[0]
            adUnitId = adIdParts[1]
        } else {
            adUnitId = adIdParts[0]
        }

        // Initialization, muting and the request configuration are all applied on every load,
        // before the ad request is sent.
        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)

        // The child-directed tag is merged into the existing global configuration through
        // toBuilder, so other settings already stored in MobileAds are kept.
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(
                if (ChildNetworkStopList.isChildDirected)
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                else
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            )
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        when {
            // "Fullscreen" is matched ignoring case, while "AppOpen" below must match exactly; any
            // other type falls through to the failure branch.
            adType.equals("Fullscreen", ignoreCase = true) -> {
                InterstitialAd.load(
                    activity.applicationContext, adUnitId, getAdRequest(targetingInformation, waterfallId),
                    createInterstitialAdLoadCallback())
                return true
            }
            adType == "AppOpen" -> {
                val adRequest = getAdRequest(targetingInformation, waterfallId)
                AppOpenAd.load(this.activity, adUnitId, adRequest, createAppOpenAdLoadCallback())
                return true
            }
            else -> {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Wrong ad format provided for AdMob fullscreen. Check your network key configuration."))
                }
                // In this branch the failure is reported to the listener and loadInternal returns
                // false. The two successful branches return true as soon as the request has been
                // started, before any result arrives.
                notifyListenerThatAdFailedToLoad("Wrong ad format provided for AdMob fullscreen.")
            }
        }
        return false
    }

    /**
     * Builds the ad request from the consent state, the waterfall ID and optional targeting; a
     * null targetingInformation gives a request without keywords or content URLs.
     */
    private fun getAdRequest(targetingInformation: TargetingInformation?, waterfallId: String): AdRequest {
        val builder = AdRequest.Builder()
        builder.setRequestAgent("gravite")

        val extras = Bundle()

        // The non-personalized flags are added only when all three hold: consent is required, the
        // consent string is not version 2, and consent for this network is WITHHELD.
        if (ConsentHelper.isConsentRequired
            && (ConsentHelper.getConsentStringVersion() !== ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2)) {
            if (ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD) {
                extras.putString("npa", "1")
                extras.putInt("rdp", 1)
            }
        }

        extras.putString("placement_req_id", waterfallId)
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        // Keywords come from both the user targeting list and every list in the keyword map, so
        // the same keyword can be added more than once.
        targetingInformation?.let {
            it.userTargeting?.keywords?.forEach { keyword ->
                builder.addKeyword(keyword)
            }
            it.keywordTargetingMap?.values?.forEach { keywords ->
                keywords.forEach { keyword ->
                    builder.addKeyword(keyword)
                }
            }
            // When a list of neighboring content URLs is present, it takes precedence and the
            // single content URL is ignored.
            val multiContentTargetingUrls = it.multiContentTargetingUrls
            if (multiContentTargetingUrls != null) {
                builder.setNeighboringContentUrls(multiContentTargetingUrls)
            } else {
                val contentTargetingUrl = it.contentTargetingUrl
                if (contentTargetingUrl != null) {
                    builder.setContentUrl(contentTargetingUrl)
                }
            }
        }

        return builder.build()
    }

    /**
     * Detaching the content callback before dropping each ad stops a released ad from forwarding
     * dismiss or click events to this instance's listener.
     */
    override fun unloadInternal() {
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null

        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        timeWhenLoadedAppOpenAds = 0L
    }

    private fun createInterstitialAdLoadCallback() = object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)
            interstitialAd = ad
            interstitialAd?.fullScreenContentCallback = createFullScreenContentCallback()
            notifyListenerThatAdWasLoaded()
            interstitialAd?.setOnPaidEventListener {
                // The reported value is valueMicros divided by 1000, so 2,500 micros becomes 2.5.
                notifyListenerNetworkImpression(AATKitNetworkImpression(it.valueMicros.toDouble() / 1000.0, it.currencyCode, GoogleHelper.aatKitPrecisionFrom(it.precisionType)))
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            notifyListenerThatAdFailedToLoad(loadAdError.message)
        }
    }

    private fun createAppOpenAdLoadCallback() = object : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdLoaded(ad: AppOpenAd) {
            super.onAdLoaded(ad)
            appOpenAd = ad
            appOpenAd?.fullScreenContentCallback = createFullScreenContentCallback()
            // The timestamp is taken after the ad is stored and before the listener is notified,
            // so a show call made from that notification already sees a valid age.
            timeWhenLoadedAppOpenAds = System.currentTimeMillis()
            notifyListenerThatAdWasLoaded()
            appOpenAd?.setOnPaidEventListener {
                notifyListenerNetworkImpression(AATKitNetworkImpression(it.valueMicros.toDouble() / 1000.0, it.currencyCode, GoogleHelper.aatKitPrecisionFrom(it.precisionType)))
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            notifyListenerThatAdFailedToLoad(loadAdError.message)
        }
    }

    /**
     * Both ad types share this callback shape. A failure to show is reported through the same
     * load-failed notification used by the load callbacks.
     */
    private fun createFullScreenContentCallback() = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            notifyListenerThatAdFailedToLoad(adError.message)
        }

        // The pause notification is sent before the shown notification.
        override fun onAdShowedFullScreenContent() {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdClicked() {
            notifyListenerThatAdWasClicked()
        }
    }

    /**
     * When an interstitial is present, its response ID is returned in preference to the app open
     * ad's; null is returned when neither is loaded.
     */
    override fun getAdditionalInfo(): String? {
        interstitialAd?.let {
            return "creativeId:" + it.responseInfo.responseId
        }
        appOpenAd?.let {
            return "creativeId:" + it.responseInfo.responseId
        }
        return null
    }

    companion object {
        private const val ONE_HOUR = 3600000
    }
}
