/*
 * Bridges the Smaato interstitial SDK into FullscreenAd. loadInternal initializes the SDK via
 * SmaatoHelper, passes targeting both to the helper and as Smaato key-value pairs, then requests
 * an ad for the ad space id with a freshly created event listener. The loaded InterstitialAd
 * arrives asynchronously in onAdLoaded and is stored for showInternal; until then showing has
 * nothing to call. Opening and impression callbacks both notify pause and shown, while close and
 * TTL expiry are ignored.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmaatoHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.smaato.sdk.core.ad.KeyValuePairs
import com.smaato.sdk.interstitial.EventListener
import com.smaato.sdk.interstitial.Interstitial
import com.smaato.sdk.interstitial.InterstitialAd
import com.smaato.sdk.interstitial.InterstitialError
import com.smaato.sdk.interstitial.InterstitialRequestError

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class SmaatoFullscreen : FullscreenAd() {

    private var interstitialEventListener: EventListener? = null
    private var interstitialAd: InterstitialAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val result = SmaatoHelper.initAndExtractAdSpaceId(adId, this.activity.application)
        when (result) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                interstitialEventListener = createInterstitialEventListener()
                SmaatoHelper.setTargeting(targetingInformation)
                val keyValue = KeyValuePairs()
                // Each keyword maps to a list of values that is flattened into one comma-separated
                // string, so key "sport" with values [a, b] becomes "a,b"; with no targeting
                // information nothing is added to the pairs.
                targetingInformation?.keywordTargetingMap?.forEach { (key, values) ->
                    keyValue.setTargetingValue(key, values.joinToString(","))
                }
                // The pairs are set on the static Interstitial entry point before loadAd, so this
                // request carries them.
                Interstitial.setKeyValuePairs(keyValue)
                Interstitial.loadAd(result.value, interstitialEventListener!!)
                return true
            }
        }
    }

    override fun showInternal(): Boolean {
        // Returns true whether or not an ad has arrived; while interstitialAd is still null the
        // show call is skipped.
        interstitialAd?.showAd(activity)
        return true
    }

    override fun unloadInternal() {
        interstitialEventListener = null
        interstitialAd?.let {
            interstitialAd = null
        }
    }

    private fun createInterstitialEventListener() = object : EventListener {
        override fun onAdLoaded(ad: InterstitialAd) {
            interstitialAd = ad
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailedToLoad(interstitialRequestError: InterstitialRequestError) {
            notifyListenerThatAdFailedToLoad(interstitialRequestError.interstitialError.toString())
        }

        // Errors raised after loading are also reported through the load-failure notifier.
        override fun onAdError(interstitialAd: InterstitialAd, interstitialError: InterstitialError) {
            notifyListenerThatAdFailedToLoad(interstitialError.toString())
        }

        override fun onAdOpened(interstitialAd: InterstitialAd) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdClosed(interstitialAd: InterstitialAd) {
            // no op
        }

        override fun onAdClicked(interstitialAd: InterstitialAd) {
            notifyListenerThatAdWasClicked()
        }

        override fun onAdImpression(interstitialAd: InterstitialAd) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdTTLExpired(interstitialAd: InterstitialAd) {
            // no op
        }
    }

    override fun getAdditionalInfo(): String? = "creativeId:${interstitialAd?.creativeId}"
}
