/*
 * Wraps a Google Mobile Ads native ad behind the library's NativeAd base class. loadInternal sets
 * the child-directed tag, strips the ad id prefix and builds an AdLoader with its listeners and
 * options. It then hands the loader to the subclass's prepareRequestAndPerformLoad, which sends
 * the request. When the SDK delivers an ad, the loaded listener stores it, and the getters read
 * their assets from it. attachToLayout binds that stored ad to a NativeAdView, so it only has an
 * effect after a load has completed. detachFromLayout releases only the view, while unloadInternal
 * releases both the ad and the view.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal abstract class GoogleNativeAd : NativeAd() {

    /**
     * Set only by the loaded listener and cleared by unloadInternal; isReady reports whether it is
     * non-null.
     */
    private var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null
    /**
     * Kept only when the layout passed to attachToLayout is itself a NativeAdView.
     */
    private var nativeAdView: NativeAdView? = null

    override fun getTitle(): String? = nativeAd?.headline

    override fun getDescription(): String? = nativeAd?.body

    override fun getCallToAction(): String? = nativeAd?.callToAction

    /**
     * Only the first image is used; an empty image list or a null uri both give null.
     */
    override fun getImageUrl(): String? {
        return nativeAd?.run {
            if (images.isNotEmpty()) {
                if (images[0].uri != null) {
                    images[0].uri.toString()
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    override fun getIconUrl(): String? {
        return nativeAd?.icon?.uri?.toString()
    }

    override fun getBrandingLogo(): View? {
        return null
    }

    override fun getAdvertiser(): String? {
        return nativeAd?.advertiser
    }

    override fun isReady(): Boolean {
        return nativeAd != null
    }

    override fun isExpired(): Boolean {
        return false
    }

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // Builds from the current global request configuration, so other settings are kept; the
        // child-directed flag is rewritten on every load and applies to the whole process.
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().apply {
            setTagForChildDirectedTreatment(
                if (ChildNetworkStopList.isChildDirected()) {
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                } else {
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                }
            )
        }.build())

        // Strip the "Native:" / "native:" prefix from the ad unit id
        var id = adId
        // Both prefixes are seven characters long, so "Native:abc" becomes "abc"; ids without
        // either prefix pass through unchanged.
        if (adId.startsWith("Native:") || adId.startsWith("native:")) {
            id = adId.substring(7)
        }

        val adLoader = AdLoader.Builder(activity, id)
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    notifyListenerThatAdFailedToLoad(adError.message)
                }

                // An opened ad is reported as a click, with the pause notification sent before it.
                override fun onAdOpened() {
                    super.onAdOpened()
                    notifyListenerPauseForAd()
                    notifyListenerThatAdWasClicked()
                }
            })
        // NativeAdOptions are only passed when a position is configured.
        getAdChoicesIconPosition()?.let {
            adLoader.withNativeAdOptions(createNativeAdOptions(it))
        }
        adLoader.forNativeAd(createOnNativeAdLoadedListener())
        // The subclass builds the request and starts the load; returning true only means the load
        // was started, and failures come back through onAdFailedToLoad.
        prepareRequestAndPerformLoad(targetingInformation, adLoader.build())
        return true
    }

    protected abstract fun prepareRequestAndPerformLoad(
        targetingInformation: TargetingInformation?,
        adLoader: AdLoader
    )

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // The layout itself must be a NativeAdView; any other layout only logs a warning, and no
        // view is stored.
        if (layout is NativeAdView) {
            nativeAdView = layout
            // If attach runs before the ad has loaded, nothing is bound; the loaded listener does
            // not bind it later.
            if (nativeAd != null) {
                if (nativeAdView != null && nativeAd != null) {
                    nativeAdView?.setNativeAd(nativeAd!!)
                }
            } else {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(this, "Cannot attach ad to layout - loaded ad type mismatch!")
                    )
                }
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        this,
                        "Cannot attach ad to layout - provided layout is not an instance of NativeAdView!"
                    )
                )
            }
        }
    }

    override fun detachFromLayout() {
        super.detachFromLayout()
        // Only the view registration is released; the ad stays loaded until it is unloaded.
        nativeAdView?.destroy()
        nativeAdView = null
    }

    /**
     * Releases the ad before the view and clears both, so isReady turns false and the getters
     * return null.
     */
    override fun unloadInternal() {
        super.unloadInternal()
        nativeAd?.destroy()
        nativeAd = null
        nativeAdView?.destroy()
        nativeAdView = null
    }

    private fun createOnNativeAdLoadedListener(): OnNativeAdLoadedListener {
        return OnNativeAdLoadedListener { nativeAd ->
            this.nativeAd = nativeAd
            notifyListenerThatAdWasLoaded()
            this.nativeAd?.setOnPaidEventListener {
                // valueMicros is divided by 1000, so 2,500,000 micros is reported as 2500.0.
                notifyListenerNetworkImpression(
                    AATKitNetworkImpression(
                        it.valueMicros.toDouble() / 1000.0,
                        it.currencyCode,
                        GoogleHelper.aatKitPrecisionFrom(it.precisionType)
                    )
                )
            }
        }
    }

    private fun createNativeAdOptions(adChoicesIconPosition: AATKit.AdChoicesIconPosition): NativeAdOptions {
        // Any position other than the four listed falls back to top right.
        return when (adChoicesIconPosition) {
            AATKit.AdChoicesIconPosition.TOP_LEFT -> {
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                    .build()
            }
            AATKit.AdChoicesIconPosition.TOP_RIGHT -> {
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            }
            AATKit.AdChoicesIconPosition.BOTTOM_LEFT -> {
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_LEFT)
                    .build()
            }
            AATKit.AdChoicesIconPosition.BOTTOM_RIGHT -> {
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                    .build()
            }
            else -> {
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            }
        }
    }

    override fun getAdditionalInfo(): String? {
        // The prefix is always present, so with no loaded ad the result is "creativeId:null"
        // rather than null.
        return "creativeId:" + nativeAd?.responseInfo?.responseId
    }
}
