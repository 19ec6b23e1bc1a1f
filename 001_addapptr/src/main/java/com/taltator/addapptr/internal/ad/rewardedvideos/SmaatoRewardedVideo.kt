/*
 * Wraps a Smaato rewarded interstitial in the RewardedVideoAd hooks. To load, it initializes
 * Smaato and extracts an ad space id. It then pushes the current targeting to SmaatoHelper and, as
 * key-value pairs, to RewardedInterstitial. Finally it starts a static load whose result arrives
 * in an EventListener kept in a field. That listener stores the loaded RewardedInterstitialAd,
 * which showInternal later shows and getAdditionalInfo reads; unloading drops both references.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmaatoHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.smaato.sdk.core.ad.KeyValuePairs
import com.smaato.sdk.rewarded.EventListener
import com.smaato.sdk.rewarded.RewardedError
import com.smaato.sdk.rewarded.RewardedInterstitial
import com.smaato.sdk.rewarded.RewardedInterstitialAd
import com.smaato.sdk.rewarded.RewardedRequestError
import org.jetbrains.annotations.Nullable

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SmaatoRewardedVideo : RewardedVideoAd() {

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String
    ): Boolean {

        when (val result = SmaatoHelper.initAndExtractAdSpaceId(adId, this.activity.application)) {
            is ActionResult.Success -> {
                SmaatoHelper.setTargeting(targetingInformation)
                rewardedEventListener = createRewardedEventListener()
                // Each keyword entry becomes one targeting value, with its list joined by commas,
                // so a key mapped to [a, b] is sent as "a,b". With no targeting information the
                // pairs object stays empty but is still set.
                KeyValuePairs().also { keyValuePair ->
                    targetingInformation?.keywordTargetingMap?.forEach { entry ->
                        keyValuePair.setTargetingValue(entry.key, entry.value.joinToString(","))
                    }
                    RewardedInterstitial.setKeyValuePairs(keyValuePair)
                }
                // The listener was assigned just above, so the non-null assertion holds; the ad
                // itself is delivered later through onAdLoaded.
                RewardedInterstitial.loadAd(result.value, rewardedEventListener!!)
                return true
            }
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
        }
    }

    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    private var rewardedEventListener: EventListener? = null

    override fun showInternal(): Boolean {
        // Until onAdLoaded has stored an ad, the show call is skipped.
        rewardedInterstitialAd?.showAd()
        return true
    }

    override fun unloadInternal() {
        rewardedEventListener = null
        rewardedInterstitialAd = null

    }

    private fun createRewardedEventListener() = object : EventListener {

        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            this@SmaatoRewardedVideo.rewardedInterstitialAd = ad
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailedToLoad(rewardedRequestError: RewardedRequestError) {
            notifyListenerThatAdFailedToLoad(rewardedRequestError.rewardedError.toString())
        }

        override fun onAdError(
            rewardedInterstitialAd: RewardedInterstitialAd,
            rewardedError: RewardedError
        ) {
            // Errors on an ad that has already loaded go through the same load-failure
            // notification as request errors.
            notifyListenerThatAdFailedToLoad(rewardedError.toString())
        }

        override fun onAdClosed(rewardedInterstitialAd: RewardedInterstitialAd) {
        }

        override fun onAdClicked(rewardedInterstitialAd: RewardedInterstitialAd) {
            notifyListenerThatAdWasClicked()
        }

        override fun onAdStarted(rewardedInterstitialAd: RewardedInterstitialAd) {
            // Ad displayed
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdReward(rewardedInterstitialAd: RewardedInterstitialAd) {
            // Smaato's reward callback passes no reward details, so null is sent.
            notifyListenerThatUserEarnedIncentive(null)
        }

        override fun onAdTTLExpired(rewardedInterstitialAd: RewardedInterstitialAd) {
        }
    }

    @Nullable
    override fun getAdditionalInfo(): String? {
        // The string is always built; without a loaded ad it reads creativeId:null.
        return "creativeId:${rewardedInterstitialAd?.creativeId}"
    }
}
