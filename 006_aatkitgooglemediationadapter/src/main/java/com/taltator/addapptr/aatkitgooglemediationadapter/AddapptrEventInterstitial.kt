/*
 * Connects a Google Mobile Ads mediation interstitial request to an AATKit fullscreen placement.
 * loadInterstitialAd parses the configuration, initializes AATKit when needed, creates the
 * placement, attaches a listener and calls reload. The load result arrives later through onHaveAd
 * or onNoAd, which use the stored load callback. The ad callback that onSuccess returns is kept
 * for open, leave-application and close events. showAd displays the placement and does nothing if
 * loadInterstitialAd has not created one.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter

import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.FullscreenPlacement
import com.taltator.addapptr.FullscreenPlacementListener
import com.taltator.addapptr.Placement

class AddapptrEventInterstitial : BaseAdapter(), MediationInterstitialAd {
    private var fullscreenPlacement : FullscreenPlacement? = null
    /**
     * Kept so the placement listener can report the asynchronous load result.
     */
    private var callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>? = null
    /**
     * Null until onHaveAd succeeds, so earlier pause or resume events are dropped.
     */
    private var listener : MediationInterstitialAdCallback? = null

    override fun loadInterstitialAd(adConfiguration: MediationInterstitialAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>) {

        this.callback = callback
        when (val configParams: AATKitAdmobAdapter.ParseParameterResult = AATKitAdmobAdapter.parseConfiguration(adConfiguration)) {
            is AATKitAdmobAdapter.ParseParameterResult.Parameter -> {
                AATKitAdmobAdapter.initializeIfNeeded(configParams)

                val placementName = AATKitAdmobAdapter.getPlacementName(configParams, "Fullscreen")
                fullscreenPlacement = AATKit.createFullscreenPlacement(placementName)
                fullscreenPlacement?.listener = createAATKitListener()
                // A null placement counts as a successful reload because of the "?: true". A
                // failure is reported here only when reload explicitly returns false.
                val reloadWasSuccess = fullscreenPlacement?.reload() ?: true
                if (!reloadWasSuccess) {
                    callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Reload call failed", "addapptr.com"))
                }
            }
            is AATKitAdmobAdapter.ParseParameterResult.Error -> {
                callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, configParams.message, "addapptr.com"))
            }
        }
    }

    /**
     * The Context argument is not used, and the result of show() is not checked.
     */
    override fun showAd(context: Context) {
        fullscreenPlacement?.show()
    }

    private fun createAATKitListener(): FullscreenPlacementListener {
        return object : FullscreenPlacementListener {

            override fun onPauseForAd(placement: Placement) {
                listener?.onAdOpened()
                listener?.onAdLeftApplication()
            }

            override fun onResumeAfterAd(placement: Placement) {
                listener?.onAdClosed()
            }

            /**
             * Success is reported only from this callback, not from the reload call.
             */
            override fun onHaveAd(placement: Placement) {
                listener = callback?.onSuccess(this@AddapptrEventInterstitial)
            }

            override fun onNoAd(placement: Placement) {
                callback?.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "AATKit couldn't load ad", "addapptr.com"))
            }
        }
    }
}
