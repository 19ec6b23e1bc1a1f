/*
 * Loads and shows AdMob rewarded video ads for the base rewarded class. loadInternal configures
 * the Mobile Ads SDK, builds a request from consent and targeting data, and starts an asynchronous
 * load. The load callback stores the ad in rewardedAd, attaches verification options, full-screen
 * callbacks and a paid-event listener, then reports success. showInternal displays the stored ad,
 * and unloadInternal detaches its callbacks and drops it. Load outcomes reach the listener only
 * through these callbacks, not through return values.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.os.Bundle

import androidx.annotation.RestrictTo

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.TargetingInformation

/**
 * AdMob rewarded video ad implementation
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AdMobRewardedVideo : RewardedVideoAd() {
    /**
     * Set only by the load callback and cleared by unloadInternal; null means nothing is ready to
     * show.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Returns false when no ad has loaded or it was unloaded; a new reward listener is created for
     * each show.
     */
    override fun showInternal(): Boolean {
        rewardedAd?.let {
            it.show(activity, createOnUserEarnedRewardListener())
            return true
        }
        return false
    }

    /**
     * Returns true as soon as the load starts; success or failure arrives later through the load
     * callback.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val ids = adId.split(":")
        // Takes the part after the first colon when one exists, else the whole id: "key:unit"
        // gives "unit" and "unit" gives "unit"; parts past the second are ignored.
        val adUnitId = if (ids.size >= 2) ids[1] else ids[0]

        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)
        val requestConfiguration =
            MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(
                if (ChildNetworkStopList.isChildDirected() == true) {
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                } else {
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                }
            ).build()
        // This is a global SDK setting, applied before the request is built.
        MobileAds.setRequestConfiguration(requestConfiguration)
        val request = getAdRequest(targetingInformation)
        RewardedAd.load(
            activity.applicationContext, adUnitId,
            request, createRewardedAdLoadCallback()
        )
        return true
    }

    private fun getAdRequest(targetingInformation: TargetingInformation?): AdRequest {
        val builder = AdRequest.Builder().setRequestAgent("gravite")
        // All three conditions must hold: consent is required, the consent string is not version
        // 2, and consent for this network is withheld.
        if (ConsentHelper.isConsentRequired() &&
            ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
        ) {
            if (ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD) {
                // If TCFv2 is not used, add non-personalised ads param to the request.
                val extras = Bundle().apply {
                    putString("npa", "1")
                    putInt("rdp", 1) // For restricted data processing
                }
                builder.addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    extras
                )
            }
        }

        // Keywords from user targeting and from every list in the keyword map are all added,
        // including duplicates.
        targetingInformation?.let { targeting ->
            targeting.userTargeting?.keywords?.forEach { builder.addKeyword(it) }
            targeting.keywordTargetingMap?.values?.forEach { keywords ->
                keywords.forEach { builder.addKeyword(it) }
            }
            // Neighbouring URLs take precedence; the single content URL is used only when the URL
            // list is null.
            targeting.multiContentTargetingUrls?.let { builder.setNeighboringContentUrls(it) }
                ?: targeting.contentTargetingUrl?.let { builder.setContentUrl(it) }
        }
        return builder.build()
    }

    override fun unloadInternal() {
        // Detaching the callback stops the released ad from reporting full-screen events after
        // unload.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
    }

    private fun createRewardedAdLoadCallback(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdLoaded(ad: RewardedAd) {
                super.onAdLoaded(ad)
                rewardedAd = ad
                // Server-side verification options are set only when info exists, and custom data
                // only when its string is non-null.
                info?.let { info ->
                    val options = ServerSideVerificationOptions.Builder()
                    info.customString?.let { options.setCustomData(it) }
                    options.setUserId(info.userId)
                    rewardedAd?.setServerSideVerificationOptions(options.build())
                }
                // Set before the loaded notification, so a show triggered by that notification
                // already has its full-screen events wired.
                rewardedAd?.fullScreenContentCallback = createFullScreenContentCallback()
                notifyListenerThatAdWasLoaded()
                rewardedAd?.setOnPaidEventListener { adValue ->
                    val cpm = adValue.valueMicros.toDouble() / 1000
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(
                            cpm, adValue.currencyCode,
                            GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                        )
                    )
                }
            }
        }
    }

    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        return OnUserEarnedRewardListener { rewardItem ->
            notifyListenerThatUserEarnedIncentive(
                AATKitReward(rewardItem.type, rewardItem.amount.toString())
            )
        }
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // A failure to show is reported through the same failure notification used for
                // loading.
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                // Pause is signalled before the shown notification.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    /**
     * Reports the response id under the creativeId label; before a load it yields
     * "creativeId:null".
     */
    override fun getAdditionalInfo(): String? =
        "creativeId:${rewardedAd?.responseInfo?.responseId}"
}
