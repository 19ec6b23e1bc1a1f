/*
 * Loads and shows a Google Mobile Ads app-open ad behind the AppOpenAd base class. loadInternal
 * picks the ad unit from the key, sets global SDK options and starts an asynchronous load. The
 * load callback stores the ad, its full-screen callback and a load timestamp. showInternal reads
 * those to refuse missing ads or ads four hours old or older, and unloadInternal clears them.
 */
package com.taltator.addapptr.internal.ad.appopen

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.internal.ad.AppOpenAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList

internal class DFPAppOpen : AppOpenAd() {
    /**
     * Set only by the load callback and cleared by unloadInternal; while null, showInternal
     * returns false.
     */
    private var appOpenAd: com.google.android.gms.ads.appopen.AppOpenAd? = null
    private var timeWhenLoadedAppOpenAds = 0L

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // add child account pub ID if needed
        val adIdAndMaybeChildPubId = DFPHelper.addChildAccountIdToKey(adId)

        // "x:y" yields unit "y", "x:y:z" also yields "y", and a key without a colon is used whole.
        val adIdParams = adIdAndMaybeChildPubId.split(":")
        val adUnitId = if (adIdParams.size >= 2) adIdParams[1] else adIdParams[0]

        // Mute and the child-directed tag go into the global MobileAds configuration, so they
        // affect every later Google request, not only this load.
        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)

        val requestConfig = MobileAds.getRequestConfiguration().toBuilder()
            .setTagForChildDirectedTreatment(
                if (ChildNetworkStopList.isChildDirected)
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                else
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            )
            .build()
        MobileAds.setRequestConfiguration(requestConfig)

        val adRequest = DFPHelper.getAdRequest(targetingInformation)

        // The load is asynchronous; true only means the request was issued, and the outcome
        // arrives through the callback.
        com.google.android.gms.ads.appopen.AppOpenAd.load(
            this.activity,
            adUnitId,
            adRequest,
            createAppOpenAdLoadCallback()
        )

        return true
    }

    private fun createAppOpenAdLoadCallback(): com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback =
        object : com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(openAd: com.google.android.gms.ads.appopen.AppOpenAd) {
                super.onAdLoaded(openAd)
                // Ad, full-screen callback and timestamp are all set before the loaded
                // notification, so a show triggered by it passes showInternal's checks.
                this@DFPAppOpen.appOpenAd = openAd
                this@DFPAppOpen.appOpenAd?.fullScreenContentCallback =
                    createFullScreenContentCallback()
                timeWhenLoadedAppOpenAds = System.currentTimeMillis()
                notifyListenerThatAdWasLoaded()

                this@DFPAppOpen.appOpenAd?.setOnPaidEventListener {
                    val valueInMicros = it.valueMicros
                    // Dividing valueMicros by 1000 reports 2500 micros as 2.5.
                    val value = valueInMicros / 1000.0
                    val precision = GoogleHelper.aatKitPrecisionFrom(it.precisionType)
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(
                            value = value,
                            currencyCode = it.currencyCode,
                            precisionType = precision
                        )
                    )
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                val errorMessage = loadAdError.message
                notifyListenerThatAdFailedToLoad(errorMessage)
                super.onAdFailedToLoad(loadAdError)
            }
        }

    private fun createFullScreenContentCallback(): FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                // Show failures reuse the failed-to-load notification.
                this@DFPAppOpen.notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                this@DFPAppOpen.notifyListenerThatAdWasClicked()
            }
        }

    override fun showInternal(): Boolean {
        // Four hours is 14,400,000 ms; with >=, an ad loaded at time t is refused from t +
        // 14,400,000 on.
        if (appOpenAd == null || (System.currentTimeMillis() - timeWhenLoadedAppOpenAds) >= ONE_HOUR * 4) {
            return false
        }
        appOpenAd?.show(activity)
        return true
    }

    override fun unloadInternal() {
        // Detaching the callback first keeps late SDK events from the dropped ad away from this
        // instance's listener.
        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        timeWhenLoadedAppOpenAds = 0L
    }

    /**
     * Null when no ad is held; otherwise the response id of the loaded ad.
     */
    override fun getAdditionalInfo(): String? =
        appOpenAd?.let { "responseId:${it.responseInfo.responseId}" }

    companion object {
        private const val ONE_HOUR = 3600000
    }
}
