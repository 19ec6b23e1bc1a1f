/*
 * Adapts the Ogury SDK to FullscreenAd, serving either a thumbnail ad or an interstitial chosen by
 * the format that OguryHelper parses from the ad id. loadInternal only starts asynchronous init
 * and key parsing; the ad object is created in the helper's success callback, and its listener
 * reports load, impression, click and error to the base class. The shouldNotifyResume flag links
 * showInternal to the close callbacks, so dismissal is reported at most once after each show, and
 * pause or resume clear it.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.OguryHelper
import com.taltator.addapptr.internal.module.Logger
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryInterstitialAd
import com.ogury.ad.OguryInterstitialAdListener
import com.ogury.ad.OguryThumbnailAd
import com.ogury.ad.OguryThumbnailAdListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class OguryFullscreen : FullscreenAd() {

    private var interstitial: OguryInterstitialAd? = null
    private var thumbnailAd: OguryThumbnailAd? = null
    /**
     * True from a successful show call until a close (or a thumbnail error) reports dismissal, or
     * until pause or resume clears it.
     */
    private var shouldNotifyResume: Boolean = false

    /**
     * Always returns true; a failed init or key parse is reported later through onFailed, not
     * through the return value.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        OguryHelper.initAndParseKey(activity.application, adId, object : OguryHelper.LoadListener {
            override fun onSucceeded(oguryArguments: OguryHelper.OguryArguments) {
                when (oguryArguments.format) {
                    // Any format other than THUMBNAIL falls back to an interstitial.
                    OguryHelper.Format.THUMBNAIL ->
                        thumbnailAd = OguryThumbnailAd(activity, oguryArguments.adUnitId).also { ad ->
                            ad.listener = createThumbnailListener()
                            // When thumbnailSize is present, its first and second values are
                            // passed to load; otherwise the default load() is used.
                            oguryArguments.thumbnailSize?.let { ad.load(it.first, it.second) } ?: ad.load()
                        }
                    else ->
                        interstitial = OguryInterstitialAd(activity, oguryArguments.adUnitId).also { ad ->
                            ad.listener = createInterstitialListener()
                            ad.load()
                        }
                }
            }

            override fun onFailed(reason: String) = notifyListenerThatAdFailedToLoad(reason)
        })
        return true
    }

    override fun pause() {
        // Clearing the flag here means a close arriving after pause or resume does not trigger the
        // fallback dismissal.
        shouldNotifyResume = false
        super.pause()
    }

    override fun resume(activity: Activity) {
        shouldNotifyResume = false
        super.resume(activity)
    }

    private fun createInterstitialListener() = object : OguryInterstitialAdListener {
        override fun onAdLoaded(ad: OguryInterstitialAd) = notifyListenerThatAdWasLoaded()

        override fun onAdClicked(ad: OguryInterstitialAd) = notifyListenerThatAdWasClicked()

        override fun onAdClosed(ad: OguryInterstitialAd) {
            if (shouldNotifyResume) {
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }

        // Unlike the thumbnail listener, an error here never reports dismissal, even after the ad
        // was shown.
        override fun onAdError(ad: OguryInterstitialAd, adError: OguryAdError) {
            notifyListenerThatAdFailedToLoad(adError.localizedMessage)
        }

        override fun onAdImpression(ad: OguryInterstitialAd) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }
    }

    private fun createThumbnailListener() = object : OguryThumbnailAdListener {
        override fun onAdLoaded(ad: OguryThumbnailAd) = notifyListenerThatAdWasLoaded()

        override fun onAdClicked(ad: OguryThumbnailAd) = notifyListenerThatAdWasClicked()

        override fun onAdClosed(ad: OguryThumbnailAd) {
            if (shouldNotifyResume) {
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }

        // The error is always reported as a load failure; if the thumbnail had been shown,
        // dismissal is also reported and the flag is cleared.
        override fun onAdError(ad: OguryThumbnailAd, adError: OguryAdError) {
            notifyListenerThatAdFailedToLoad(adError.localizedMessage)
            if (shouldNotifyResume) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(this@OguryFullscreen, "onAdError called after showing the thumbnail ad.")
                    )
                }
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }

        override fun onAdImpression(ad: OguryThumbnailAd) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }
    }

    override fun showInternal(): Boolean {
        interstitial?.let { ad ->
            if (ad.isLoaded) {
                // The flag is set before show() so close callbacks for this show can report
                // dismissal.
                shouldNotifyResume = true
                ad.show()
                return true
            }
        }

        thumbnailAd?.let { ad ->
            if (ad.isLoaded) {
                shouldNotifyResume = true
                ad.show(activity)
                return true
            }
        }

        return false
    }

    /**
     * Ad objects are only released, with no SDK teardown call, and shouldNotifyResume is left
     * unchanged.
     */
    override fun unloadInternal() {
        interstitial = null
        thumbnailAd = null
    }
}
