/*
 * Drives a Tappx interstitial as a fullscreen ad. loadInternal initialises the SDK through the
 * helper, creates an interstitial for the ad id with auto-show off, attaches a listener that
 * forwards load, failure and click events, and requests an ad with targeting data. showInternal
 * shows the interstitial only when it reports itself ready. unloadInternal destroys it and clears
 * the reference.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.TappxHelper
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxInterstitial
import com.tappx.sdk.android.TappxInterstitialListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class TappxFullscreen : FullscreenAd() {

    var tappxInterstitial: TappxInterstitial? = null

    public override fun showInternal(): Boolean {
        // Before a load or after unload there is no interstitial, so false is returned.
        val tappxInterstitial = this.tappxInterstitial ?: return false
        if (tappxInterstitial.isReady) {
            tappxInterstitial.show()
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // A failed init returns false without calling any failure notification.
        if (!TappxHelper.init(activity, adId)) {
            return false
        }
        tappxInterstitial = TappxInterstitial(activity, adId)
        tappxInterstitial?.run {
            // Auto-show is off so the ad appears only when showInternal is called.
            setAutoShowWhenReady(false)
            setListener(object: TappxInterstitialListener {
                override fun onInterstitialLoaded(interstitial: TappxInterstitial?) {
                    notifyListenerThatAdWasLoaded()
                }

                override fun onInterstitialLoadFailed(interstitial: TappxInterstitial?, error: TappxAdError?) {
                    // A null error becomes the text null.
                    notifyListenerThatAdFailedToLoad(error.toString())
                }

                // Shown is ignored because showInternal already reports it; dismissal is not
                // forwarded.
                override fun onInterstitialShown(interstitial: TappxInterstitial?) { }

                override fun onInterstitialClicked(interstitial: TappxInterstitial?) {
                    notifyListenerThatAdWasClicked()
                }

                override fun onInterstitialDismissed(interstitial: TappxInterstitial?) { }
            })
            loadAd(TappxHelper.createAdRequest(getTargetingInformation()))
        }
        return true
    }

    public override fun unloadInternal() {
        tappxInterstitial?.destroy()
        tappxInterstitial = null
    }
}
