/*
 * Wraps an InMobi native ad behind the library's NativeAd base. loadInternal parses the ad id,
 * initialises the InMobi SDK, applies location and targeting, then starts an asynchronous load.
 * The listener from createListener stores the loaded InMobiNative and its creative id, then
 * forwards load, click, pause and dismiss events. The getters read from that stored ad, so they
 * return null until a load succeeds and again after unloadInternal. attachToLayout registers the
 * host views with InMobi for tracking and places the media view.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.RestrictTo
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.inmobi.ads.listeners.NativeAdEventListener
import com.inmobi.media.ads.nativeAd.InMobiNativeViewData
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class InMobiNativeAd : NativeAd() {

    /**
     * Expiry is never reported, and readiness is taken from the loaded InMobi ad, so it stays
     * false before a successful load.
     */
    override fun isExpired(): Boolean = false
    override fun isReady(): Boolean =
        loadedNativeAd?.isReady ?: false

    override fun getTitle(): String? =
        loadedNativeAd?.adTitle
    override fun getDescription(): String? =
        loadedNativeAd?.adDescription
    override fun getCallToAction(): String? =
        loadedNativeAd?.ctaText
    /**
     * No image URL is exposed; the main visual is supplied as InMobi's media view in
     * attachToLayout.
     */
    override fun getImageUrl(): String? =
        null
    override fun getIconUrl(): String? =
        loadedNativeAd?.adIcon?.url
    override fun getAdvertiser(): String? =
        loadedNativeAd?.advertiserName
    override fun getBrandingLogo(): View? =
        loadedNativeAd?.adChoiceIcon

    private var loadedNativeAd: InMobiNative? = null

    private var creativeId: String? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // The id needs at least three colon-separated parts: part 1 is the account id and part 2
        // the numeric placement id, so "x:abc:123" gives account "abc" and placement 123.
        val parts = adId.split(Regex(":"))
        if (parts.size < 3) {
            Logger.w(this) { "not enough arguments for InMobi config! Check your network key configuration." }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }

        val accountId = parts[1]
        // A non-numeric placement reports a failure and returns before the SDK is touched.
        val placementId = try {
            parts[2].toLong()
        } catch (ex: NumberFormatException) {
            notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi native ad: ${ex.message}")
            return false
        }

        InMobiHelper.initInMobiSDK(activity, accountId)
        InMobiHelper.prepareUserTargeting(targetingInformation)
        // Initialisation is requested first, but if the SDK is still not ready the load fails at
        // once rather than waiting.
        if (!InMobiHelper.isInitialised()) {
            notifyListenerThatAdFailedToLoad("InMobi SDK is not yet ready.")
            return false
        }

        // Location is sent when consent is not required, when the consent string is version 2, or
        // when InMobi's non-IAB consent is anything but WITHHELD.
        val shouldSendLocation = !ConsentHelper.isConsentRequired ||
            ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 ||
            ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) != NonIABConsent.WITHHELD
        if (shouldSendLocation) {
            LocationUtils.getLocation()?.also { location -> InMobiSdk.setLocation(location) }
        }

        val native = InMobiNative(activity, placementId, createListener())

        targetingInformation?.also { targetingInfo ->
            targetingInfo.contentTargetingUrl?.also { contentUrl ->
                native.contentUrl = contentUrl
            }
        }

        // Keywords are comma-joined, so ["a","b"] becomes "a,b"; an empty list leaves them unset.
        targetingInformation?.userTargeting?.keywords?.also { keywords ->
            if (keywords.isNotEmpty()) {
                native.keywords = keywords.joinToString(",")
            }
        }

        // True only means the request started; the outcome arrives later through the listener.
        native.load()
        return true
    }

    private fun createListener() = object : NativeAdEventListener() {
        override fun onAdLoadSucceeded(native: InMobiNative, adMetaInfo: AdMetaInfo) {
            creativeId = adMetaInfo.creativeID
            // The ad is stored before notifying, so isReady and the getters already see it when
            // the listener reacts.
            loadedNativeAd = native
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdLoadFailed(native: InMobiNative, inMobiAdRequestStatus: InMobiAdRequestStatus) {
            notifyListenerThatAdFailedToLoad(inMobiAdRequestStatus.message)
        }

        override fun onAdClicked(native: InMobiNative, map: Map<Any, Any>?) {
            notifyListenerThatAdWasClicked()
        }

        // Leaving the app and showing full screen both signal a pause; only full-screen dismissal
        // reports a dismiss.
        override fun onUserWillLeaveApplication(native: InMobiNative) {
            notifyListenerPauseForAd()
        }

        override fun onAdFullScreenDisplayed(native: InMobiNative) {
            notifyListenerPauseForAd()
        }

        override fun onAdFullScreenDismissed(native: InMobiNative) {
            fallbackNotifyListenerThatAdWasDismissed()
        }

    }

    /**
     * The icon is passed on only if it is an ImageView, and the media view is added only when the
     * main image view is a ViewGroup; nothing is registered if no ad is loaded.
     */
    override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        InMobiNativeViewData.Builder(layout).apply {
            iconView?.also { icon ->
                if (icon is ImageView) {
                    setIconView(icon)
                }
            }
            ctaView?.also { cta ->
                setCTAView(cta)
            }
            mainImageView?.also { main ->
                if (main is ViewGroup) {
                    loadedNativeAd?.mediaView?.also { mediaView ->
                        main.addView(mediaView)
                    }
                }
            }
        }.let { builder ->
            loadedNativeAd?.registerViewForTracking(builder.build())
        }
    }

    /**
     * Destroying and clearing the ad makes the getters return null afterwards; creativeId is kept.
     */
    override fun unloadInternal() {
        super.unloadInternal()
        loadedNativeAd?.destroy()
        loadedNativeAd = null
    }

    override fun getAdType(): Type {
        // Anything not known to be video, including no loaded ad, is reported as UNKNOWN.
        return if (loadedNativeAd?.isVideo == true) Type.VIDEO else Type.UNKNOWN
    }

    /**
     * Before any successful load this yields "creativeId:null".
     */
    override fun getAdditionalInfo(): String? =
        "creativeId:$creativeId"

}
