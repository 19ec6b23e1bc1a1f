/*
 * Wraps an Audience Network interstitial as a FullscreenAd. loadInternal checks consent,
 * initializes the SDK if needed and starts a request. The SDK then reports back through the
 * listener from createListener, which turns its callbacks into the base class's notify calls.
 * showInternal and unloadInternal act only on the interstitial that the last load stored.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import androidx.annotation.RestrictTo
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.FullscreenAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class FacebookFullscreen : FullscreenAd() {
    private var interstitial: InterstitialAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // Loading goes ahead unless consent is required and the Facebook consent is exactly
        // WITHHELD. For example, a required consent whose value is anything other than WITHHELD
        // still loads.
        if (!ConsentHelper.isConsentRequired() || ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) != NonIABConsent.WITHHELD) {
            // The SDK is initialized only when it reports that it is not yet initialized, so
            // repeated loads do not initialize it again.
            if (!AudienceNetworkAds.isInitialized(activity)) {
                AudienceNetworkAds.buildInitSettings(activity).initialize()
            }

            val newInterstitial = InterstitialAd(activity, adId)
            val interstitialAdConfig = newInterstitial.buildLoadAdConfig().withAdListener(createListener()).build()
            newInterstitial.loadAd(interstitialAdConfig)
            // The field is set only after loadAd has been called. Returning true means the request
            // has started, and success or failure arrives later through the listener.
            interstitial = newInterstitial
            return true
        } else {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
        }
        return false
    }

    private fun createListener() = object : InterstitialAdListener {
        override fun onAdLoaded(ad: Ad) = notifyListenerThatAdWasLoaded()

        override fun onError(ad: Ad, error: AdError) = notifyListenerThatAdFailedToLoad(error.errorMessage)

        override fun onAdClicked(ad: Ad) = notifyListenerThatAdWasClicked()

        // A display first calls notifyListenerPauseForAd and then notifyListenerThatAdIsShown.
        override fun onInterstitialDisplayed(ad: Ad) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onInterstitialDismissed(ad: Ad) = Unit

        override fun onLoggingImpression(ad: Ad) = Unit
    }

    /**
     * Returns the result of the SDK's show, or false if no interstitial has been created by a
     * load.
     */
    override fun showInternal() = interstitial?.show() ?: false

    /**
     * Destroys the stored SDK ad if there is one.
     */
    override fun unloadInternal() {
        interstitial?.let {
            it.destroy()
        }
    }
}
