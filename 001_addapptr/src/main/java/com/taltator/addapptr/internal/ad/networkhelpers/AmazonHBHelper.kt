/*
 * Runs an Amazon header-bidding request for a banner or interstitial slot and reports the bid
 * through LoadListener. adId is colon-separated: app key, slot UUID and an optional minimum price,
 * so "key:uuid:12.5" sets a floor of 12.5. The first call that parses successfully registers the
 * SDK with its app key and stores that key in usedAppKey for the rest of the process. Later calls
 * that use a different key are refused. The bid's price point is translated by
 * AmazonHBPriceMapping, which returns 0.0 for any key it has not loaded.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity

import androidx.annotation.RestrictTo

import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.amazon.device.ads.SDKUtilities
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object AmazonHBHelper {
    private var usedAppKey: String? = null
    fun load(activity: Activity, adId: String, isInterstitial: Boolean, width: Int, height: Int, listener: LoadListener): Boolean {
        val adIdParts = adId.split(":")
        val appKey: String?
        val slotUUID: String?
        var minimalPriceInEuroCents = 0.0
        // An adId with fewer than two parts, such as "abc", fails at once. Any parts after the
        // third are ignored.
        if (adIdParts.size > 1) {
            appKey = adIdParts[0]
            slotUUID = adIdParts[1]
            if (adIdParts.size > 2) {
                try {
                    // If the price part is not a number, the call fails before any SDK
                    // registration or request happens.
                    minimalPriceInEuroCents = adIdParts[2].toDouble()
                } catch (e: NumberFormatException) {
                    Logger.w(AmazonHBHelper::class.java, "Failed to parse minimal price.")
                    listener.onFailed("Failed to parse minimal price.")
                    return false
                }
            }
        } else {
            listener.onFailed("Not enough ad id parts for AmazonHB Banner")
            return false
        }

        // usedAppKey is set here, before any request is made, so every later call is checked
        // against this first key.
        if (usedAppKey == null) {
            usedAppKey = appKey
            AdRegistration.getInstance(appKey, activity)
        } else if (appKey != usedAppKey) {
            Logger.w(AmazonHBHelper::class.java, "AmazonHB already initialized with different appId. " +
                    "Check your network key configuration.")
            listener.onFailed("AmazonHB is already initialized with different AppKey.")
            return false
        }

        // These global SDK settings are applied again on every request, not only at registration.
        AdRegistration.useGeoLocation(LocationUtils.isGeoTrackingEnabled)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        val loader = DTBAdRequest()
        // Interstitials use only the slot UUID; width and height apply only to banners.
        val dtbAdSize = if (isInterstitial) {
            DTBAdSize.DTBInterstitialAdSize(slotUUID!!)
        } else {
            DTBAdSize(width, height, slotUUID!!)
        }

        loader.setSizes(dtbAdSize)
        val ccpaString = ConsentHelper.getCcpaConsentString()
        // The us_privacy target is added only when a CCPA string exists.
        ccpaString?.apply { loader.putCustomTarget("us_privacy", this) }

        loader.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                listener.onFailed(adError.message)
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                try {
                    val pricePoint = SDKUtilities.getPricePoint(dtbAdResponse)
                    // The mapped price is compared against the floor; for example, a floor of 12.5
                    // and a mapped price of 10.0 reports "Floor price not reached". A null price
                    // point or bid info throws at !!, and the catch below reports that as a
                    // failure.
                    val price = AmazonHBPriceMapping.getPrice(pricePoint!!)
                    if (price < minimalPriceInEuroCents) {
                        listener.onFailed("Floor price not reached.")
                        return
                    }

                    val bidInfo = SDKUtilities.getBidInfo(dtbAdResponse)
                    listener.onSucceeded(bidInfo!!, price, dtbAdResponse.crid)
                } catch (e: Exception) {
                    listener.onFailed("Exception when handling AmazonHB response: ${e.message}")
                }
            }
        })

        // true means the request was sent, not that a bid was won; the result comes through the
        // callbacks above.
        return true
    }

    interface LoadListener {
        fun onSucceeded(bidInfo: String, price: Double, creativeId: String)
        fun onFailed(reason: String)
    }
}
