/*
 * Loads a native ad through Huawei Ads and maps its title, description, call to action, icon and
 * source onto the shared native-ad interface. loadInternal first initialises HwAds and sets global
 * request options that follow the consent state. It then builds a loader whose listeners store the
 * loaded ad, mark it as video when it has video, and report loads, failures and clicks.
 * attachToLayout can bind the ad only when the layout is a Huawei NativeView. unloadInternal
 * destroys the stored ad and clears it.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.RequestOptions
import com.huawei.hms.ads.VideoOperator
import com.huawei.hms.ads.nativead.NativeAdConfiguration
import com.huawei.hms.ads.nativead.NativeAdLoader
import com.huawei.hms.ads.nativead.NativeView
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.module.Logger

/**
 * Native ad from Huawei Ads.
 *
 * Not a public API, should not be used directly.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class HuaweiNativeAd : NativeAd() {
    /**
     * Set by the loaded listener and cleared in unloadInternal; isReady and the content getters
     * depend on it.
     */
    private var globalNativeAd: com.huawei.hms.ads.nativead.NativeAd? = null
    /**
     * Becomes VIDEO only when the loaded ad reports video, and stays UNKNOWN otherwise.
     */
    private var type = NativeAd.Type.UNKNOWN

    override fun getTitle(): String? {
        return globalNativeAd?.title
    }

    override fun getDescription(): String? {
        return globalNativeAd?.description
    }

    override fun getCallToAction(): String? {
        return globalNativeAd?.callToAction
    }

    override fun getImageUrl(): String? {
        return null
    }

    override fun getIconUrl(): String? {
        // Converts the icon's Uri to a string and yields null if there is no ad, no icon or no
        // Uri.
        return globalNativeAd?.icon?.uri?.toString()
    }

    override fun getAdvertiser(): String? {
        return globalNativeAd?.adSource
    }

    override fun isExpired(): Boolean {
        return false
    }

    override fun isReady(): Boolean {
        return globalNativeAd != null
    }

    override fun getAdType(): NativeAd.Type {
        return type
    }

    override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // Only a NativeView can take the ad; any other layout gets an error log entry and the ad
        // is not bound to it.
        if (layout is NativeView) {
            layout.setNativeAd(globalNativeAd)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Failed to attach Huawei Native Ad to layout. Passed views do not match Huawei requirements."))
            }
        }
    }

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // HwAds is initialised before its request options are read and replaced below.
        HwAds.init(activity)
        val highOptions: RequestOptions

        // A version 2 consent string is passed on with personalised ads allowed. Otherwise,
        // withheld consent for this network sets non-personalised to 1. For example, when consent
        // is required and the network's consent is WITHHELD, the second branch runs; when consent
        // is not required, the last branch sets 0.
        if (ConsentHelper.isConsentRequired && ConsentHelper.consentStringVersion == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            val consent: String? = ConsentHelper.consentString
            highOptions =
                HwAds.getRequestOptions().toBuilder().setConsent(consent).setNonPersonalizedAd(0)
                    .build()
        } else if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentForNetwork(config.network) === NonIABConsent.WITHHELD) {
            highOptions = HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(1).build()
        } else {
            highOptions = HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(0).build()
        }
        // These options are set on HwAds itself, so they apply to the ad requests that follow, not
        // only to this loader.
        HwAds.setRequestOptions(highOptions)

        val options = NativeAdConfiguration.Builder().build()

        val builderNative = NativeAdLoader.Builder(activity, adId)

        builderNative.setNativeAdLoadedListener(createNativeAdLoadedListener())

        builderNative.setAdListener(createAdListener())

        val nativeAdLoader = builderNative.setNativeAdOptions(options).build()

        // The result comes back through the loaded listener or through onAdFailed; the true
        // returned below means only that loading started.
        nativeAdLoader.loadAd(AdParam.Builder().build())

        return true
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // The ad is destroyed and then set to null, so isReady returns false after an unload.
        globalNativeAd?.destroy()
        globalNativeAd = null
    }

    override fun getBrandingLogo(): View? = null

    private fun createNativeAdLoadedListener() =
        com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener { nativeAd ->
            globalNativeAd = nativeAd
            val videoOperator: VideoOperator = nativeAd.videoOperator
            if (videoOperator.hasVideo()) {
                type = NativeAd.Type.VIDEO
            }

            notifyListenerThatAdWasLoaded()
        }

    private fun createAdListener() = object : AdListener() {
        override fun onAdFailed(errorCode: Int) {
            notifyListenerThatAdFailedToLoad("error code: $errorCode")
            super.onAdFailed(errorCode)
        }

        override fun onAdClicked() {
            // A click is reported as a pause for the ad first and then as a click.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
            super.onAdClicked()
        }
    }
}
