/*
 * Wraps a Yandex interstitial in the FullscreenAd contract. load builds an AdRequest with optional
 * location and keyword parameters and attaches a listener that maps Yandex events onto the
 * base-class notify calls. It then starts loading and keeps the InterstitialAd, which showInternal
 * displays and unloadInternal destroys.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.module.LocationUtils
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class YandexFullscreen : FullscreenAd() {

    private var interstitial: InterstitialAd? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        val interstitial = InterstitialAd(activity)
        interstitial.blockId = adId
        val builder = AdRequest.Builder()
        // Location is added when consent is not required, or when Yandex consent is anything other
        // than WITHHELD.
        if (!ConsentHelper.isConsentRequired() ||
            ConsentHelper.getConsentForNetwork(AdNetwork.YANDEX) != NonIABConsent.WITHHELD) {
            LocationUtils.getLocation()?.let {
                builder.setLocation(it)
            }
        }

        targetingInformation?.let {
            // Pass the first value of each targeting keyword as a request parameter
            it.keywordTargetingMap?.values?.forEach { _ ->
                val map = HashMap<String, String>()
                for (entry in it.keywordTargetingMap!!.entries) {
                    val key = entry.key
                    val values = entry.value

                    // Keys whose value list is null or empty are skipped, so {a:[x,y], b:[]}
                    // becomes {a:x}.
                    if (values != null && values.isNotEmpty()) {
                        map[key] = values[0]
                    }
                }
                builder.setParameters(map)
            }
        }

        interstitial.setInterstitialAdEventListener(createListener())
        interstitial.loadAd(builder.build())
        // The field is set only after loading starts, so showInternal and unloadInternal act on
        // this request's ad.
        this.interstitial = interstitial
        return true
    }

    private fun createListener(): InterstitialAdEventListener = object : InterstitialAdEventListener {

        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
            notifyListenerThatAdFailedToLoad(adRequestError.description)
        }

        // Leaving the app is reported as a click.
        override fun onLeftApplication() {
            notifyListenerThatAdWasClicked()
        }

        override fun onReturnedToApplication() {

        }

        override fun onAdLoaded() {
           notifyListenerThatAdWasLoaded()
        }

        override fun onAdDismissed() {

        }

        override fun onAdShown() {
            // Pause is signalled before the shown notification.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

    }


    override fun showInternal(): Boolean {
        interstitial?.let {
            // Returns false both when no ad exists and when the SDK has not finished loading.
            if (it.isLoaded) {
                it.show()
                return true
            }
        }
        return false
    }


    override fun unloadInternal() {
        interstitial?.destroy()
        // Clearing the reference makes a later showInternal return false.
        interstitial = null
    }

}
