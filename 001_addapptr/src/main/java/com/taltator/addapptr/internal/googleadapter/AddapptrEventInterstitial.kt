/*
 * Bridges Google's custom interstitial event to an AATKit fullscreen placement. A request builds a
 * config from the server parameter, initializes the shared AATKitAdmobAdapter when needed, creates
 * the placement for the resolved name and starts loading. AATKit callbacks are then relayed to the
 * stored Google listener, while show, pause, resume and destroy are forwarded to AATKit.
 */
package com.taltator.addapptr.internal.googleadapter

import android.content.Context
import android.os.Bundle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdType
import com.taltator.addapptr.FullscreenPlacement
import com.taltator.addapptr.FullscreenPlacementListener
import com.taltator.addapptr.Placement

class AddapptrEventInterstitial : CustomEventInterstitial {
    private var fullscreenPlacement: FullscreenPlacement? = null
    private var context: Context? = null
    private var serverParameter: String? = null
    private var listener: CustomEventInterstitialListener? = null

    companion object {
        const val EMPTY_JSON = "{}"
    }

    override fun requestInterstitialAd(
        context: Context,
        listener: CustomEventInterstitialListener,
        serverParameter: String?,
        mediationAdRequest: MediationAdRequest,
        customEventExtras: Bundle?
    ) {
        this.context = context
        this.serverParameter = serverParameter
        this.listener = listener
        // A missing server parameter falls back to an empty JSON object, so config creation always
        // receives a string.
        val s = serverParameter?: EMPTY_JSON
        val configJson = AATKitAdmobAdapter.createConfigJson(s)
        AATKitAdmobAdapter.initializeIfNeeded(configJson, context)
        val placementName = AATKitAdmobAdapter.getPlacementName(configJson, AdType.FULLSCREEN)
        fullscreenPlacement = AATKit.createFullscreenPlacement(placementName)
        // The listener is attached before reload so that load results reach Google.
        fullscreenPlacement?.setListener(createAATKitListener())
        fullscreenPlacement?.reload()
    }

    override fun showInterstitial() {
        fullscreenPlacement?.show()
    }

    override fun onDestroy() {
        AATKitAdmobAdapter.destroy()
    }

    override fun onPause() {
        // The context is set only by requestInterstitialAd, so pause and resume do nothing before
        // a request.
        context?.let { AATKitAdmobAdapter.pause(it) }
    }

    override fun onResume() {
        context?.let { AATKitAdmobAdapter.resume(it) }
    }

    private fun createAATKitListener(): FullscreenPlacementListener {
        return object : FullscreenPlacementListener {
            /**
             * Showing the fullscreen ad is reported to Google as both opened and leaving the
             * application.
             */
            override fun onPauseForAd(placement: Placement) {
                listener?.onAdOpened()
                listener?.onAdLeftApplication()
            }

            override fun onResumeAfterAd(placement: Placement) {
                listener?.onAdClosed()
            }

            override fun onHaveAd(placement: Placement) {
                listener?.onAdLoaded()
            }

            override fun onNoAd(placement: Placement) {
                // Every AATKit no-fill is reported with the same fixed error code 1.
                listener?.onAdFailedToLoad(
                    AdError(
                        1,
                        "AATKit couldn't load ad",
                        "mediation.example"
                    )
                )
            }
        }
    }
}
