/*
 * Loads a Google Ad Manager fullscreen ad, either an interstitial or an app-open ad, chosen by an
 * optional format prefix in the ad id. loadInternal configures MobileAds for muting and
 * child-directed treatment and builds the request through DFPHelper. For interstitials it may
 * first ask Prebid for demand, racing that request against a 3.5-second timer, and the Ad Manager
 * load starts from whichever finishes first. The load callbacks store the ad, attach a content
 * callback that forwards shown, dismissed, clicked and show-failed events, and report paid events
 * as network impressions. showInternal prefers the interstitial, then an app-open ad loaded less
 * than four hours ago, and unloadInternal clears both.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper.PrebidRequestStatus
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer

import org.prebid.mobile.InterstitialAdUnit
import org.prebid.mobile.ResultCode

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class DFPFullscreen : FullscreenAd() {

    private var interstitialAd: AdManagerInterstitialAd? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Milliseconds from System.currentTimeMillis at app-open load. Zero when no app-open ad is
     * held.
     */
    private var timeWhenLoadedAppOpenAds: Long = 0
    private var prebidTimeout: Timer? = null
    /**
     * Moves from IDLE to REQUESTED when Prebid is asked, then to RESPONDED or TIMEOUT, whichever
     * happens first. Only the first of these starts the Ad Manager load.
     */
    private var prebidRequestStatus = PrebidRequestStatus.IDLE

    public override fun showInternal() = when {
        interstitialAd != null -> {
            interstitialAd!!.show(activity)
            true
        }
        // Four hours is 14,400,000 ms. An older app-open ad stays stored but is not shown, so this
        // returns false.
        appOpenAd != null && System.currentTimeMillis() - timeWhenLoadedAppOpenAds < ONE_HOUR * 4 -> {
            appOpenAd!!.show(activity)
            true
        }
        else -> {
            false
        }
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // The id is transformed by DFPHelper before the format prefix is split off.
        val extractedAdId = DFPHelper.addChildAccountIdToKey(adId)

        var adFormat = "Fullscreen"
        var adUnitId: String
        // "AppOpen:/123/unit" gives format AppOpen and unit "/123/unit". A plain "/123/unit" keeps
        // the default Fullscreen. "a:b:c" gives format "a" and unit "b", and the rest is ignored.
        val split = extractedAdId.split(":").toTypedArray()
        if (split.size >= 2) {
            adFormat = split[0]
            adUnitId = split[1]
        } else {
            adUnitId = split[0]
        }
        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(
                if (ChildNetworkStopList.isChildDirected())
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                else
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            )
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        val adRequest = DFPHelper.getAdRequest(targetingInformation)
        // Fullscreen is matched ignoring case, but AppOpen must match exactly. So "appopen:x"
        // falls through to the wrong-format branch.
        return if (adFormat.equals("Fullscreen", ignoreCase = true)) {
            // Prebid is used only when the config's extraInfo yields a Prebid ad unit id.
            // Otherwise the interstitial is loaded directly.
            val prebidAdUnitId = PrebidHelper.initAndExtractAdUnit(activity.applicationContext, getConfig().extraInfo)
            if (prebidAdUnitId != null) {
                requestAdFromPrebid(adRequest, prebidAdUnitId, adUnitId, activity)
            } else {
                AdManagerInterstitialAd.load(
                    activity.applicationContext,
                    adUnitId,
                    adRequest,
                    createAdManagerInterstitialAdLoadCallback()
                )
            }
            // True means only that a request started. Success or failure arrives through the load
            // callbacks.
            true
        } else if ("AppOpen" == adFormat) {
            AppOpenAd.load(
                this.activity,
                adUnitId,
                adRequest,
                createAppOpenAdLoadCallback()
            )
            true
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(
                    javaClass,
                    "Wrong ad format provided for DFP fullscreen. Check your network key configuration."
                ))
            }
            // Any other format fails synchronously, before any network call.
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for DFP fullscreen.")
            false
        }
    }

    private fun requestAdFromPrebid(
        adRequest: AdManagerAdRequest,
        prebidAdUnitId: String,
        adUnitId: String,
        activity: Activity
    ) {
        // Stops a timer left from an earlier load so that it cannot start a second Ad Manager
        // load.
        prebidTimeout?.stop()
        // After 3500 ms without a Prebid response, the status is marked TIMEOUT and the ad is
        // loaded without waiting for Prebid.
        prebidTimeout = Timer(3500L, {
            if (prebidRequestStatus != PrebidRequestStatus.RESPONDED) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(this@DFPFullscreen, "Prebid request timed out.")
                    )
                }
                prebidRequestStatus = PrebidRequestStatus.TIMEOUT
                AdManagerInterstitialAd.load(
                    activity.applicationContext,
                    adUnitId,
                    adRequest,
                    createAdManagerInterstitialAdLoadCallback()
                )
            }
        }, false, false)
        prebidTimeout?.start()
        // Set after the timer starts. The timer fires its fallback for any status other than
        // RESPONDED, so REQUESTED qualifies.
        prebidRequestStatus = PrebidRequestStatus.REQUESTED
        val adUnit = InterstitialAdUnit(prebidAdUnitId)
        // The same adRequest object is passed to Prebid here and later to the Ad Manager load.
        adUnit.fetchDemand(adRequest) { resultCode: ResultCode ->
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        javaClass,
                        "Prebid result code: $resultCode"
                    )
                )
            }
            // Destroying the timer keeps it from firing after a response has arrived.
            prebidTimeout?.destroy()
            // A response that arrives after the timeout is only logged, so the fallback load is
            // not repeated.
            if (prebidRequestStatus == PrebidRequestStatus.TIMEOUT) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE, Logger.formatMessage(
                            this@DFPFullscreen,
                            "Got prebid response for timed out request"
                        )
                    )
                }
            } else {
                // Every result code, failures included, goes on to the Ad Manager load. Prebid
                // only adds demand and never blocks loading.
                prebidRequestStatus = PrebidRequestStatus.RESPONDED
                AdManagerInterstitialAd.load(
                    activity.applicationContext,
                    adUnitId,
                    adRequest,
                    createAdManagerInterstitialAdLoadCallback()
                )
            }
        }
    }

    public override fun unloadInternal() {
        // Callbacks are detached before the references are dropped, so released ads stop reporting
        // events to this instance.
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        timeWhenLoadedAppOpenAds = 0
    }

    private fun createAdManagerInterstitialAdLoadCallback(): AdManagerInterstitialAdLoadCallback =
        object : AdManagerInterstitialAdLoadCallback() {
            override fun onAdLoaded(adManagerInterstitialAd: AdManagerInterstitialAd) {
                super.onAdLoaded(adManagerInterstitialAd)
                interstitialAd = adManagerInterstitialAd
                // The content callback is attached before the loaded notification, so a show that
                // follows at once already forwards events.
                interstitialAd?.fullScreenContentCallback = createFullScreenContentCallback()
                notifyListenerThatAdWasLoaded()
                // valueMicros divided by 1000 turns micro-units into thousandths. For example,
                // 2,500,000 micros becomes 2500.0.
                interstitialAd?.setOnPaidEventListener { adValue: AdValue ->
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(
                            adValue.valueMicros.toDouble() / 1000,
                            adValue.currencyCode,
                            GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                        )
                    )
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }

    private fun createAppOpenAdLoadCallback(): AppOpenAd.AppOpenAdLoadCallback =
        object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(openAd: AppOpenAd) {
                super.onAdLoaded(openAd)
                appOpenAd = openAd
                appOpenAd?.fullScreenContentCallback = createFullScreenContentCallback()
                // The timestamp that showInternal's four-hour age check reads.
                timeWhenLoadedAppOpenAds = System.currentTimeMillis()
                notifyListenerThatAdWasLoaded()
                appOpenAd?.setOnPaidEventListener { adValue: AdValue ->
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(
                            adValue.valueMicros.toDouble() / 1000,
                            adValue.currencyCode,
                            GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                        )
                    )
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                notifyListenerThatAdFailedToLoad(loadAdError.message)
                super.onAdFailedToLoad(loadAdError)
            }
        }

    private fun createFullScreenContentCallback(): FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Dismissal is reported through the fallback notification.
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                // A failure to show is reported through the load-failure notification.
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }

    override fun getAdditionalInfo(): String? {
        // Local copies allow smart casts on the mutable properties.
        val interstitial = interstitialAd
        val appOpenAd = appOpenAd
        return when {
            // When both ads are held, the interstitial's response id is reported.
            interstitial != null -> "creativeId:${interstitial.responseInfo.responseId}"
            appOpenAd != null -> "creativeId:${appOpenAd.responseInfo.responseId}"
            else -> null
        }
    }

    companion object {
        /**
         * 3,600,000 milliseconds.
         */
        private const val ONE_HOUR = 60 * 60 * 1000
    }
}
