/*
 * Wraps the Google Mobile Ads app-open format in the kit's AppOpenAd base class. loadInternal
 * resolves the ad unit ID, configures MobileAds, builds a request with consent and targeting
 * extras, and starts an asynchronous load whose callback stores the ad and its load time, attaches
 * full-screen and paid-event callbacks, and notifies listeners. showInternal shows only an ad
 * loaded less than four hours earlier. unloadInternal clears the stored ad, its callback and the
 * timestamp.
 */
package com.taltator.addapptr.internal.ad.appopen

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd as GoogleAppOpenAd
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.AppOpenAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.TargetingInformation

class AdMobAppOpen : AppOpenAd() {
    companion object {
        /**
         * Milliseconds per hour; showInternal rejects ads aged 4 * ONE_HOUR = 14,400,000 ms or
         * more.
         */
        private const val ONE_HOUR = 3600000
    }

    private var appOpenAd: GoogleAppOpenAd? = null
    /**
     * Epoch milliseconds of the last successful load; 0 after unload or before any load.
     */
    private var timeWhenLoadedAppOpenAds: Long = 0

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        val adIdParts: List<String> = adId.split(":")

        // With "a:b" the unit ID is "b", with "a:b:c" it is still "b", and with no colon the whole
        // adId is used.
        val adUnitId = if (adIdParts.size >= 2) {
            adIdParts[1]
        } else {
            adIdParts[0]
        }

        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)
        val configuration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTagForChildDirectedTreatment(if (ChildNetworkStopList.isChildDirected) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
            .build()
        MobileAds.setRequestConfiguration(configuration)

        val request = getAdRequest(targetingInformation, waterfallId)
        GoogleAppOpenAd.load(this.activity, adUnitId, request, createAppOpenAdLoadCallback())

        // True only means the request was sent; success or failure arrives later through the load
        // callback.
        return true
    }

    private fun getAdRequest(targetingInformation: TargetingInformation?, waterfallId: String): AdRequest {
        val adRequestBuilder = AdRequest.Builder().setRequestAgent("gravite")
        val extras = Bundle()

        // Non-personalized flags are set only when consent is required, the consent string is not
        // version 2, and consent for this network is withheld.
        if (ConsentHelper.isConsentRequired() &&
            ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
            ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD
        ) {
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
        }

        // The waterfall ID travels to AdMob as the placement request ID.
        extras.putString("placement_req_id", waterfallId)

        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        targetingInformation?.also {
            it.userTargeting?.keywords?.also {
                for (keyword in it) {
                    adRequestBuilder.addKeyword(keyword)
                }
            }
            // Keywords from every map entry are flattened into the request, after the user
            // keywords, with no de-duplication.
            it.keywordTargetingMap?.also {
                for (keywords in it.values) {
                    for (keyword in keywords) {
                        adRequestBuilder.addKeyword(keyword)
                    }
                }
            }
            // Multi-content Targeting has precedence over single content targeting
            when {
                // When multi-content URLs are present, contentTargetingUrl is ignored entirely.
                it.multiContentTargetingUrls != null -> adRequestBuilder.setNeighboringContentUrls(it.multiContentTargetingUrls!!)
                else -> it.contentTargetingUrl?.let { url -> adRequestBuilder.setContentUrl(url) }
            }
        }

        return adRequestBuilder.build()
    }

    private fun createAppOpenAdLoadCallback(): GoogleAppOpenAd.AppOpenAdLoadCallback {
        return object : GoogleAppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(openAd: GoogleAppOpenAd) {
                super.onAdLoaded(openAd)
                appOpenAd = openAd
                appOpenAd?.fullScreenContentCallback = createFullScreenContentCallback()
                // The load time is recorded before listeners hear of the load, so a show triggered
                // by that notification passes the age check.
                timeWhenLoadedAppOpenAds = System.currentTimeMillis()
                notifyListenerThatAdWasLoaded()
                appOpenAd?.setOnPaidEventListener {
                    // Paid-event revenue is valueMicros divided by 1000; for example, 2,500,000
                    // micros becomes 2500.0.
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(
                            it.valueMicros.toDouble() / 1000,
                            it.currencyCode,
                            GoogleHelper.aatKitPrecisionFrom(it.precisionType)
                        )
                    )
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Show failures are reported through the same failed-to-load notification as load
                // errors.
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                // Listeners are told to pause before they are told the ad is shown.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun showInternal(): Boolean {
        // An ad loaded at time t can be shown until t + 14,399,999 ms; from t + 14,400,000 ms on,
        // this returns false without showing.
        if (appOpenAd == null || System.currentTimeMillis() - timeWhenLoadedAppOpenAds >= 4 * ONE_HOUR) {
            return false
        }

        appOpenAd?.show(activity)

        return true
    }

    override fun unloadInternal() {
        // The callback is detached first, so the released ad no longer holds a callback into this
        // object.
        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        timeWhenLoadedAppOpenAds = 0
    }

    /**
     * Returns null when no ad is loaded; otherwise the response ID from the loaded ad.
     */
    override fun getAdditionalInfo() = appOpenAd?.run { "responseId:${responseInfo.responseId}" }
}
