/*
 * Adapts a HyBid native ad from the PubNative SDK to the library's NativeAd base. Loading
 * initializes the SDK through PubNativeHelper to get a zone id, then starts an asynchronous
 * request. That request's listener stores the returned ad and notifies the base class. Every
 * getter reads the stored ad and returns null until it arrives. Attaching a layout starts click
 * and impression tracking, and unloading stops tracking and drops the ad.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger

import net.pubnative.lite.sdk.request.HyBidNativeAdRequest

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class PubNativeNativeAd : NativeAd() {
    /**
     * Set only by the request listener on success and cleared in unloadInternal; isReady and every
     * getter depend on it.
     */
    private var nativeAd: net.pubnative.lite.sdk.models.NativeAd? = null
    override fun getAdditionalInfo(): String? =
        nativeAd?.let {
            "creativeId:${it.creativeId}"
        }

    /**
     * Always false, so this ad never reports itself as expired.
     */
    override fun isExpired(): Boolean =
        false

    override fun isReady(): Boolean =
        (nativeAd != null)

    override fun getTitle(): String? =
        nativeAd?.title

    override fun getDescription(): String? =
        nativeAd?.description

    override fun getAdvertiser(): String? =
        null

    override fun getCallToAction(): String? =
        nativeAd?.callToActionText

    override fun getImageUrl(): String? =
        nativeAd?.bannerUrl

    override fun getIconUrl(): String? =
        nativeAd?.iconUrl

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        val initResult = PubNativeHelper.initAndExtractZoneId(activity.application, adId)
        // Returning true means only that the request was started; success or failure arrives later
        // through createRequestListener.
        return when (initResult) {
            is ActionResult.Error -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(
                            logSource = this::class.java,
                            message = "Failed to initialize PubNative library: ${initResult.message}"
                        )
                    )
                }
                // Failure is reported synchronously here, and no request is made.
                false
            }
            is ActionResult.Success -> {
                HyBidNativeAdRequest().load(initResult.value, createRequestListener())
                true
            }
        }
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // Tracking is stopped before the reference is cleared, since after that the ad can no
        // longer be reached to stop it.
        nativeAd?.stopTracking()
        nativeAd = null
    }

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // Does nothing if no ad has loaded yet. It passes the layout, the call-to-action view and
        // a click listener to the SDK.
        nativeAd?.startTracking(layout, ctaView, createListener())
    }

    private fun createRequestListener() = object : HyBidNativeAdRequest.RequestListener {
        override fun onRequestSuccess(pubnativeNativeAd: net.pubnative.lite.sdk.models.NativeAd) {
            nativeAd = pubnativeNativeAd
            notifyListenerThatAdWasLoaded()
        }

        override fun onRequestFail(throwable: Throwable?) {
            // With a null throwable the message reads "error code: null".
            notifyListenerThatAdFailedToLoad("error code: ${throwable?.localizedMessage}")
        }
    }

    private fun createListener() = object : net.pubnative.lite.sdk.models.NativeAd.Listener {
        override fun onAdImpression(pubnativeNativeAd: net.pubnative.lite.sdk.models.NativeAd, journeyView: View?) {
            // do nothing
        }

        override fun onAdClick(pubnativeNativeAd: net.pubnative.lite.sdk.models.NativeAd, journeyView: View?) {
            // A click reports a pause first, then the click itself, in that order.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }
}
