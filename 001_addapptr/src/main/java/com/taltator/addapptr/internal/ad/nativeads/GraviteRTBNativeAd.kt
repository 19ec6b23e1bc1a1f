/*
 * Requests a native ad from the RTB SDK and exposes its content and bid data to the shared
 * native-ad base class. loadInternal parses the ad id into a key through GraviteRTBHelper, builds
 * a request configuration with optional seller id and user targeting, and starts the loader. The
 * load delegate stores the ad and its bid details, then reports success or failure. The getters
 * read from the stored ad and return null until a load succeeds. Click and pause events are
 * reported only after attachToLayout has registered the interaction listener and started
 * impression tracking.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.GraviteRTBHelper
import com.rtb.sdk.RTBBidInfo
import com.rtb.sdk.RTBNativeAd
import com.rtb.sdk.RTBNativeAdInteractionDelegate
import com.rtb.sdk.RTBNativeAdLoadDelegate
import com.rtb.sdk.RTBNativeAdLoader
import com.rtb.sdk.RTBNativeAdRequestConfiguration
import com.rtb.sdk.RTBUserTargeting

class GraviteRTBNativeAd : NativeAd() {
    /**
     * Set only by the successful load callback; while it is null, isReady is false and every
     * content getter returns null.
     */
    private var loadedNativeAd: RTBNativeAd? = null
    private var bidder: String? = null
    private var creativeId: String? = null
    private var price: Ad.Price? = null
    private var expired: Boolean = false

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        val key = GraviteRTBHelper.setUpAndParseKey(adId)
        // An unparsable ad id is reported as a load failure right away, and false is returned
        // without creating a loader.
        if (key == null) {
            notifyListenerThatAdFailedToLoad("Failed to parse GraviteRTB key: $adId")
            return false
        }

        val rtbNativeAdLoader = RTBNativeAdLoader(activity, createLoadListener())

        // Create ad request
        val requestConfig = RTBNativeAdRequestConfiguration(key.placementId, key.bundleId).apply {
            // The seller id is filled in only when supply chain data is present, using its account
            // id.
            supplyChainData?.let { sellerId = it.accountId }
        }
        // User targeting is attached only when targeting information carries it; gender is
        // converted to the SDK's form by the helper.
        targetingInformation?.userTargeting?.let { userTargeting ->
            requestConfig.userTargeting = with(userTargeting) {
                RTBUserTargeting(
                    userID,
                    GraviteRTBHelper.parseGenderToRTB(gender),
                    keywords,
                    yearOfBirth,
                )
            }
        }

        // Request ad
        rtbNativeAdLoader.load(requestConfig)

        // True means only that the request was sent; the real outcome arrives later through the
        // load delegate.
        return true
    }

    private fun createLoadListener(): RTBNativeAdLoadDelegate = object : RTBNativeAdLoadDelegate {
        override fun nativeAdDidFailToReceiveAd(errorMessage: String, networkName: String) {
            notifyListenerThatAdFailedToLoad(errorMessage)
        }

        override fun nativeAdDidReceiveAd(nativeAd: RTBNativeAd, rtbBidInfo: RTBBidInfo, networkName: String) {
            // The bid's CPM is always recorded as a USD price.
            price = Ad.Price(rtbBidInfo.priceCPM, PriceInfo.Currency.USD)
            bidder = rtbBidInfo.bidder
            creativeId = rtbBidInfo.creativeId
            loadedNativeAd = nativeAd
            // All fields are assigned before the listener is notified, so code reacting to the
            // load already sees the price and bid details.
            notifyListenerThatAdWasLoaded()
        }
    }

    override fun getPrice(): Ad.Price? = price
    override fun getTitle(): String? = loadedNativeAd?.title
    override fun getDescription(): String? = loadedNativeAd?.body
    override fun getCallToAction(): String? = loadedNativeAd?.callToAction
    override fun getImageUrl(): String? = loadedNativeAd?.imageUrl
    override fun getIconUrl(): String? = loadedNativeAd?.iconUrl
    override fun getAdvertiser(): String? = loadedNativeAd?.sponsered
    override fun isExpired(): Boolean = expired
    override fun isReady(): Boolean = loadedNativeAd != null
    override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        loadedNativeAd?.let {
            // A new interaction listener is set on each attach, so clicks and pauses are reported
            // only once the ad is attached to a layout.
            it.setListener(createInteractionListener())
            it.trackImpression(layout)
        }
    }

    /**
     * Before a successful load this returns "bidder:null creativeId:null".
     */
    override fun getAdditionalInfo(): String? = "bidder:$bidder creativeId:$creativeId"

    private fun createInteractionListener(): RTBNativeAdInteractionDelegate = object : RTBNativeAdInteractionDelegate {
        override fun nativeAdDidPauseForAd(nativeAd: RTBNativeAd, networkName: String) {
            notifyListenerPauseForAd()
        }

        // Resuming after the ad triggers no notification.
        override fun nativeAdDidResumeAfterAd(nativeAd: RTBNativeAd, networkName: String) {}
        override fun nativeAdDidRecordClick(nativeAd: RTBNativeAd, networkName: String) {
            notifyListenerThatAdWasClicked()
        }
    }
}
