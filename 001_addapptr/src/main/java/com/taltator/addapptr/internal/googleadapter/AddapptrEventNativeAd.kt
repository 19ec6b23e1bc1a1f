/*
 * Bridges Google's custom native event to an AATKit native placement. A request resolves the
 * placement name from the server parameter config, initializes AATKit if needed, creates and
 * reloads the placement, and keeps the Google listener. AATKit callbacks are relayed to that
 * listener, and a loaded native ad is wrapped in AddapptrNativeAdMapper before being handed over.
 * Lifecycle calls from Google are ignored.
 */
package com.taltator.addapptr.internal.googleadapter

import android.content.Context
import android.content.res.Resources
import android.os.Bundle

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdType
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.NativePlacementListener
import com.taltator.addapptr.Placement

class AddapptrEventNativeAd : CustomEventNative {
    private var placement: NativeAdPlacement? = null
    private var listener: CustomEventNativeListener? = null

    companion object {
        const val EMPTY_JSON = "{}"
    }

    override fun requestNativeAd(
        context: Context,
        listener: CustomEventNativeListener,
        serverParameter: String?,
        nativeMediationAdRequest: NativeMediationAdRequest,
        customEventExtras: Bundle?
    ) {
        // A null server parameter becomes an empty JSON object before parsing.
        val s = serverParameter?: EMPTY_JSON
        val configJson = AATKitAdmobAdapter.createConfigJson(s)
        AATKitAdmobAdapter.initializeIfNeeded(configJson, context)
        val placementName = AATKitAdmobAdapter.getPlacementName(configJson, AdType.NATIVE)
        placement = AATKit.createNativeAdPlacement(
            placementName,
            true
        )
        // Resources are captured here so the mapper built on load can use them.
        placement?.setListener(createAATKitListener(context.resources))
        placement?.reload()
        this.listener = listener
    }

    override fun onDestroy() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    private fun createAATKitListener(resources: Resources): NativePlacementListener {
        return object : NativePlacementListener {
            /**
             * A native ad interaction that pauses the app is reported as a click plus leaving the
             * application.
             */
            override fun onPauseForAd(placement: Placement) {
                listener?.onAdClicked()
                listener?.onAdLeftApplication()
            }

            override fun onResumeAfterAd(placement: Placement) {
                listener?.onAdClosed()
            }

            override fun onHaveAd(pl: Placement) {
                // Reads the placement stored in the field rather than the callback argument, and
                // reports a load only when it currently holds a native ad. Otherwise Google gets
                // neither success nor failure from this callback.
                placement?.let {
                    val ad = it.nativeAd
                    if (ad != null) {
                        val mapper = AddapptrNativeAdMapper(it, ad, resources)
                        listener?.onAdLoaded(mapper)
                    }
                }
            }

            override fun onNoAd(placement: Placement) {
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
