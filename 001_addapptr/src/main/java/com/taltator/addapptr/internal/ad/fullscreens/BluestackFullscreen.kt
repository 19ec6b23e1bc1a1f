/*
 * Loads and shows a Bluestack interstitial through MNGAdsFactory for the FullscreenAd base class.
 * loadInternal checks the "appId:placementId" key, initialises the SDK through BluestackHelper,
 * then creates a factory with listeners and starts the load. The interstitial listener later
 * reports load or failure. showInternal displays the ad only when the stored factory reports it
 * ready, and unloadInternal releases that factory. Unlike the banner, a click here only sends the
 * click notification, with no pause.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.listener.MNGClickListener
import com.mngads.listener.MNGInterstitialListener

/**
 * This class represents a Bluestack fullscreen ad.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class BluestackFullscreen : FullscreenAd() {
    /**
     * Non-null from a successful loadInternal until unloadInternal, and showInternal depends on
     * it.
     */
    private var mngAdsInterstitialAdsFactory: MNGAdsFactory? = null
    private var placementId: String? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // adId is expected as "appId:placementId"
        val adIdParts = adId.split(":").toTypedArray()

        // The key is checked outside the try, so a malformed key fails before any SDK call is
        // made.
        if (adIdParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        BluestackFullscreen::class.java,
                        "Not enough arguments for Bluestack config! Check your network key configuration."
                    )
                )
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }

        val appId = adIdParts[0]
        val placementId = adIdParts[1]

        // An exception from SDK initialisation or factory setup becomes a load failure and returns
        // false.
        try {
            if (!BluestackHelper.initialize(activity, appId)) {
                notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                return false
            }

            // For example, appId "123" and placementId "456" give "/123/456".
            val bluestackPlacementId = String.format("/%s/%s", appId, placementId)
            val preference = BluestackHelper.createMngPreference(activity, targetingInformation)

            mngAdsInterstitialAdsFactory = MNGAdsFactory(activity).apply {
                setPlacementId(bluestackPlacementId)
                setInterstitialListener(createMngInterstitialListener())
                setClickListener(createMngClickListener())

                // The load starts inside apply only after both listeners are attached, so no
                // callback can arrive without a listener.
                loadInterstitial(preference, false)
            }

            // True means the request started, and the interstitial listener reports the outcome.
            return true
        } catch (error: Exception) {
            notifyListenerThatAdFailedToLoad(error.message)
            return false
        }
    }

    override fun showInternal(): Boolean {
        // Returns false without any notification when nothing is loaded yet or the SDK does not
        // report the interstitial ready.
        if (mngAdsInterstitialAdsFactory == null || mngAdsInterstitialAdsFactory?.isInterstitialReady != true) {
            return false
        }

        // The pause and shown notifications are sent only when the display call reports success.
        if (mngAdsInterstitialAdsFactory?.displayInterstitial() == true) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()

            return true
        }

        return false
    }

    /**
     * After this, showInternal returns false until loadInternal runs again.
     */
    override fun unloadInternal() {
        mngAdsInterstitialAdsFactory?.releaseMemory()
        mngAdsInterstitialAdsFactory = null
        placementId?.also { placementId ->
            BluestackHelper.removePlacementIdInUse(placementId)
        }
        placementId = null
    }

    private fun createMngInterstitialListener(): MNGInterstitialListener {
        return object : MNGInterstitialListener {
            override fun interstitialDidLoad() {
                notifyListenerThatAdWasLoaded()
            }

            override fun interstitialDidFail(e: Exception) {
                notifyListenerThatAdFailedToLoad(e.localizedMessage)
            }

            /**
             * Dismiss and shown callbacks are ignored, because the shown notification comes from
             * showInternal instead.
             */
            override fun interstitialDisappear() {}

            override fun interstitialDidShown() {}
        }
    }

    private fun createMngClickListener(): MNGClickListener {
        return MNGClickListener {
            notifyListenerThatAdWasClicked()
        }
    }
}
