/*
 * Adapts a Kidoz interstitial to the FullscreenAd lifecycle. loadInternal starts Kidoz through
 * KidozHelper and requests an ad; the callback stores the returned InterstitialAd and forwards
 * load, show and close events to the listener. showInternal shows the stored ad only when it
 * reports loaded, and unloadInternal clears it.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.KidozHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.kidoz.sdk.api.ads.fullscreen.interstitial.InterstitialAd
import com.kidoz.sdk.api.ads.fullscreen.interstitial.InterstitialAdCallback
import com.kidoz.sdk.api.general.KidozError

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class KidozFullscreen : FullscreenAd() {
    /**
     * Assigned only in onAdLoaded, so it stays null until a load succeeds and again after unload.
     */
    private var kidozInterstitial: InterstitialAd? = null

    override fun showInternal(): Boolean {
        // Yields false when no ad is stored or it is not loaded yet.
        return kidozInterstitial?.takeIf { it.isLoaded }?.let {
            kidozInterstitial?.show()
            true
        } ?: false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        return when (val result = KidozHelper.initialize(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                // The ad is not returned here but delivered to the callback, so true only means
                // the request was started.
                InterstitialAd.load(activity, createInterstitialAdCallback())
                true
            }
        }
    }

    override fun unloadInternal() {
        kidozInterstitial = null
    }

    private fun createInterstitialAdCallback(): InterstitialAdCallback {
        return object : InterstitialAdCallback {
            override fun onAdLoaded(ad: InterstitialAd?) {
                // A null ad is still reported as loaded, but showInternal then returns false.
                kidozInterstitial = ad
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailedToLoad(error: KidozError?) {
                // Falls back to a fixed message when the error or its message is null.
                notifyListenerThatAdFailedToLoad(error?.message ?: "Kidoz load failed")
            }

            override fun onAdShown(ad: InterstitialAd?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdFailedToShow(error: KidozError?) {
                // no implementation
            }

            override fun onAdImpression() {
                // no implementation
            }

            override fun onAdClosed(ad: InterstitialAd?) {
                // A close is reported through the fallback dismissal path.
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }
    }
}
