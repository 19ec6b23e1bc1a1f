/*
 * Loads a native ad through the Xandr (AppNexus) SDK and exposes its text and URLs through the
 * shared native-ad interface. loadInternal sets up the SDK and consent, builds a request that
 * skips icon and image downloads, applies location and user targeting, and starts the load. The
 * request listener stores the price and the response, then reports success or failure.
 * attachToLayout should follow a successful load so that a response exists to track; it registers
 * click and expiry handling on the layout, and unloadInternal unregisters that same layout.
 * Content getters return null until a response has arrived.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.appnexus.opensdk.ANAdResponseInfo
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.NativeAdEventListener
import com.appnexus.opensdk.NativeAdRequest
import com.appnexus.opensdk.NativeAdRequestListener
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.NativeAdSDK
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppNexusHelper
import com.taltator.addapptr.internal.module.LocationUtils

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AppNexusNativeAd : NativeAd() {
    private var price: Ad.Price? = null
    override fun getPrice() = price

    private var nativeAd: NativeAdRequest? = null
    private var nativeAdResponse: NativeAdResponse? = null
    private var attachedLayout: View? = null
    private var expired = false

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // If SDK setup or consent configuration fails, the failure is reported and false is
        // returned before any request object is created.
        if (!AppNexusHelper.initAndReconfigureConsent(activity, config.extraInfo)) {
            notifyListenerThatAdFailedToLoad("Failed to initialise Xandr(AppNexus) SDK")
            return false
        }

        nativeAd = NativeAdRequest(activity, adId).apply {
            // The SDK does not download the icon or main image; callers get only their URLs from
            // getIconUrl and getImageUrl.
            shouldLoadIcon(false)
            shouldLoadImage(false)
            setListener(this@AppNexusNativeAd.createNativeAdRequestListener())
            // Opens the landing page in the device default browser
            setClickThroughAction(ANClickThroughAction.OPEN_DEVICE_BROWSER)
        }

        SDKSettings.setLocationEnabled(LocationUtils.isGeoTrackingEnabled)
        val location = LocationUtils.location
        if (location != null) {
            SDKSettings.setLocation(location)
        }

        // Apply targeting information provided by the user (if any)
        targetingInformation?.keywordTargetingMap?.map { map ->
            map.value.map { value ->
                nativeAd?.addCustomKeywords(map.key, value)
            }
        }
        targetingInformation?.let {
            it.keywordTargetingMap?.map { map ->
                map.value.map { value ->
                    nativeAd?.addCustomKeywords(map.key, value)
                }
            }
            it.userTargeting?.let { userTargeting ->
                userTargeting.userID?.toIntOrNull()?.let { userId -> nativeAd?.setPublisherId(userId) }
                userTargeting.gender?.let { gender ->
                    nativeAd?.setGender(
                        when (gender) {
                            AATKitGender.MALE -> AdView.GENDER.MALE
                            AATKitGender.FEMALE -> AdView.GENDER.FEMALE
                            // OTHER is sent to the SDK as UNKNOWN.
                            AATKitGender.OTHER -> AdView.GENDER.UNKNOWN
                        }
                    )
                }
                // Year of birth is passed as the age string, so 1990 becomes "1990".
                userTargeting.yearOfBirth?.let { yearOfBirth -> nativeAd?.setAge(yearOfBirth.toString()) }
            }
        }

        nativeAd?.loadAd()

        // True means only that the request was started; the outcome arrives later through the
        // request listener.
        return true
    }

    private fun createNativeAdRequestListener(): NativeAdRequestListener {
        return object : NativeAdRequestListener {
            override fun onAdLoaded(nativeAdResponse: NativeAdResponse) {
                // The response CPM is stored as the price and is always labelled USD.
                val amount: Double = nativeAdResponse.adResponseInfo.cpm
                val currency = PriceInfo.Currency.USD
                this@AppNexusNativeAd.price = Ad.Price(amount, currency)
                this@AppNexusNativeAd.nativeAdResponse = nativeAdResponse
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailed(
                resultCode: ResultCode,
                anAdResponseInfo: ANAdResponseInfo?
            ) {
                // The SDK result-code message is included in the failure text.
                notifyListenerThatAdFailedToLoad("Ad request failed: ${resultCode.message}")
            }
        }
    }

    private fun createNativeAdEventListener(): NativeAdEventListener {
        return object : NativeAdEventListener {
            override fun onAdWasClicked() {
                // The pause notification is sent before the click notification.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdWillLeaveApplication() {}

            override fun onAdWasClicked(s: String, s1: String) {}

            override fun onAdImpression() {}

            override fun onAdAboutToExpire() {}

            /**
             * Of the SDK events, only a click or expiry changes anything; the expired flag is
             * never reset in this class.
             */
            override fun onAdExpired() {
                expired = true
            }
        }
    }

    override fun getTitle(): String? =
        nativeAdResponse?.title

    override fun getDescription(): String? =
        nativeAdResponse?.description

    override fun getCallToAction(): String? =
        nativeAdResponse?.callToAction

    override fun getImageUrl(): String? =
        nativeAdResponse?.imageUrl

    override fun getIconUrl(): String? =
        nativeAdResponse?.iconUrl

    override fun getAdvertiser(): String? =
        null

    override fun getBrandingLogo(): View? = null

    /**
     * When no response has arrived, this returns "creativeId:null".
     */
    override fun getAdditionalInfo(): String? {
        return "creativeId:${nativeAdResponse?.adResponseInfo?.creativeId}"
    }

    override fun isExpired(): Boolean {
        return expired
    }

    override fun isReady(): Boolean {
        // Readiness is read from the request object and is false before loadInternal has created
        // it.
        return nativeAd?.isReadyToStart == true
    }

    /**
     * The layout is stored even when no response exists, but tracking is registered only when a
     * response is present.
     */
    override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)

        attachedLayout = layout
        nativeAdResponse?.let { NativeAdSDK.registerTracking(it, layout, createNativeAdEventListener()) }
    }

    override fun unloadInternal() {
        super.unloadInternal()

        // Tracking is unregistered only if a layout was attached; clearing the reference stops a
        // second unload from unregistering it again.
        attachedLayout?.let {
            NativeAdSDK.unRegisterTracking(it)
            attachedLayout = null
        }
    }

}
