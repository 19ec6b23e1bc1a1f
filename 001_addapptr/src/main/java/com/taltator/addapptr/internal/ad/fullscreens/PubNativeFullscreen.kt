/*
 * Adapts the PubNative interstitial SDK to the FullscreenAd lifecycle. loadInternal initializes
 * the library through PubNativeHelper, builds a PNInterstitialAd for the extracted zone id and
 * starts loading. The SDK then reports back through a listener that forwards load, failure,
 * impression, click and dismissal events to the base class notifiers. showInternal shows the ad
 * only once the SDK says it is ready, and unloadInternal destroys it. A flag shared between the
 * listener and pause/resume decides whether a dismissal still has to be reported.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.interstitial.PNInterstitialAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class PubNativeFullscreen : FullscreenAd() {

    private var interstitialAd: PNInterstitialAd? = null
    /**
     * Set on impression and cleared by pause, resume or a reported dismissal, so
     * onInterstitialDismissed reports a dismissal only when neither pause nor resume has run since
     * the ad was shown.
     */
    private var shouldNotifyResume = false

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val result = PubNativeHelper.initAndExtractZoneId(activity.application, adId)
        return when (result) {
            is ActionResult.Success -> {
                val zoneId = result.value
                interstitialAd = PNInterstitialAd(activity, zoneId, createPNInterstitialAdListener())
                interstitialAd?.load()
                true
            }
            is ActionResult.Error -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(javaClass, "Failed to initialize PubNative library: ${result.message}")
                    )
                }
                // An init error is only logged here, and no load-failure notification is sent; the
                // caller gets false instead.
                false
            }
        }
    }

    public override fun showInternal(): Boolean {
        // isReady is compared with true so that a null ad, where load never reached Success, also
        // yields false.
        return if (interstitialAd?.isReady == true) {
            interstitialAd?.show()
            true
        } else {
            false
        }
    }

    public override fun unloadInternal() {
        interstitialAd?.destroy()
    }

    override fun pause() {
        shouldNotifyResume = false
        super.pause()
    }

    override fun resume(activity: Activity) {
        shouldNotifyResume = false
        super.resume(activity)
    }

    private fun createPNInterstitialAdListener() = object : PNInterstitialAd.Listener {
        override fun onInterstitialLoaded() {
            notifyListenerThatAdWasLoaded()
        }

        override fun onInterstitialLoadFailed(throwable: Throwable) {
            notifyListenerThatAdFailedToLoad("error code: ${throwable.localizedMessage}")
        }

        override fun onInterstitialImpression() {
            shouldNotifyResume = true
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onInterstitialDismissed() {
            if (shouldNotifyResume) {
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }

        override fun onInterstitialClick() {
            notifyListenerThatAdWasClicked()
        }
    }

    override fun getAdditionalInfo(): String? {
        return interstitialAd?.let { "creativeId:${it.creativeId}" }
    }
}
