/*
 * Adapts Meta Audience Network interstitials to an RTB bidding protocol. loadSignals gathers a
 * bidder token and the configured app, placement and platform ids into a map for signalsDelegate.
 * renderCreative later loads an InterstitialAd with the winning bid string. An SDK listener
 * forwards load, failure, display, click and dismissal events to adDelegate and fires the tracking
 * URLs kept from extraInfo. Callers must set activity, appId and placementId before either call,
 * and show can succeed only after renderCreative has created the interstitial.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.taltator.addapptr.AATKitAdNetworkOptions
import com.taltator.addapptr.MetaBiddingOptions
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol

class MetaBiddingFullscreen : RTBDSPInterstitialProtocol, MetaBiddingHelper.MetaBiddingAdapterInterface {

    /**
     * Assigned only in renderCreative, so it stays null before the first render and show returns
     * false until then.
     */
    private var interstitial: InterstitialAd? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adDelegate: RTBDSPInterstitialDelegate? = null

    override var placementId: String? = null

    override var appId: String? = null

    override var activity: Activity? = null

    /**
     * Holds the extra info from the latest renderCreative call so the listener can fire its
     * impression and click URLs; each render replaces it.
     */
    private var extraInfo: RTBBidderExtraInfo? = null

    /**
     * Passed as the bidder name in every adDelegate callback made from this class.
     */
    override var bidderName: String = "meta"

    override fun loadSignals() {
        // The token is fetched before any checks. If the token, the Meta options, appId or
        // placementId is null, the else branch reports a failure, although its message names only
        // the token.
        val buyerId: String? = BidderTokenProvider.getBidderToken(activity)
        val adNetworkOptions: AATKitAdNetworkOptions? = AdNetworkConfigurationsHelper.getAdNetworkOptions()
        val options: MetaBiddingOptions? = adNetworkOptions?.metaBiddingOptions
        if (buyerId != null && options != null && appId != null && placementId != null) {
            // With no activity, the method returns without calling either signalsDelegate method,
            // so the delegate gets no answer for this request.
            if (activity == null) {
                if (Logger.isLoggable(Log.DEBUG)) Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        MetaBiddingFullscreen::class.java,
                        "Missing activity"
                    )
                )
                return
            }
            // The keys come from MetaBiddingHelper constants. The first two values use !! because
            // the enclosing condition has already ruled out null for them.
            val signals = HashMap<String, Any>()
            signals[MetaBiddingHelper.Constants.PLACEMENT_ID.value] = placementId!!
            signals[MetaBiddingHelper.Constants.APP_ID.value] = appId!!
            signals[MetaBiddingHelper.Constants.TOKEN.value] = buyerId
            signals[MetaBiddingHelper.Constants.PLATFORM_ID.value] = options.platformId
            signals[MetaBiddingHelper.Constants.VERSION.value] = MetaBiddingHelper.version
            // Test mode is fixed to "0" here and does not depend on any option.
            signals[MetaBiddingHelper.Constants.TEST_MODE.value] = "0"
            signalsDelegate?.didCollectSignals(this, signals)
        } else {
            if (Logger.isLoggable(Log.ERROR)) Logger.log(
                Log.ERROR,
                Logger.formatMessage(
                    MetaBiddingFullscreen::class.java,
                    "Failed to load signals: bidder token is empty"
                )
            )
            signalsDelegate?.didFailToCollectSignals(this, "Failed to load signals: bidder token is empty")
        }
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        // A missing activity or placement id ends the render silently: no load starts and
        // adDelegate gets no failure callback.
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) Logger.log(
                Log.DEBUG,
                Logger.formatMessage(
                    MetaBiddingFullscreen::class.java,
                    "Missing activity"
                )
            )
            return
        }
        if (placementId == null) {
            if (Logger.isLoggable(Log.DEBUG)) Logger.log(
                Log.DEBUG,
                Logger.formatMessage(
                    MetaBiddingFullscreen::class.java,
                    "Missing placement id"
                )
            )
            return
        }
        // Stored before the load starts so the listener's impression and click handlers read the
        // tracking URLs for this creative.
        this.extraInfo = extraInfo
        // Audience Network is initialized on the first render that finds it uninitialized; later
        // renders skip this step.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds
                .buildInitSettings(activity)
                .initialize()

        }
        // Each render builds a new ad whose load carries the creative as its bid payload and its
        // own listener. The outcome arrives later through onAdLoaded or onError, not as a return
        // value.
        val interstitialAd: InterstitialAd = InterstitialAd(activity, placementId)
        interstitial = interstitialAd.apply { loadAd(buildLoadAdConfig().withAdListener(createListener())
            .withBid(creative).build()) }

    }

    override fun pause() {
    }

    override fun resume(activity: Activity) {
    }


    /**
     * Returns true whenever an interstitial object exists, without checking whether onAdLoaded has
     * fired for it.
     */
    override fun show(activity: Activity): Boolean {
        interstitial?.let {
            it.show()
            return true
        }
        return false
    }

    override fun unload() {
        interstitial?.destroy()
    }

    private fun createListener(): InterstitialAdListener {
        return object : InterstitialAdListener {
            /**
             * A load or show error is passed on to adDelegate with the SDK's error message and the
             * bidder name.
             */
            override fun onError(ad: Ad, adError: AdError) {
                if (Logger.isLoggable(Log.VERBOSE)) Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        MetaBiddingFullscreen::class.java,
                        "failed to loadad with error: " + adError.errorMessage
                    )
                )
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@MetaBiddingFullscreen,
                    adError.errorMessage,
                    bidderName
                )
            }

            override fun onLoggingImpression(ad: Ad) {
                // A GetRequest is built for the impression URL only when extraInfo and its
                // impressionUrl are both present.
                extraInfo?.impressionUrl?.let {
                    GetRequest(it, null, null)
                }
            }

            /**
             * Display of the ad is reported as a pause, and it pairs with onInterstitialDismissed,
             * which reports the resume.
             */
            override fun onInterstitialDisplayed(ad: Ad?) {
                if (Logger.isLoggable(Log.DEBUG)) Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        MetaBiddingFullscreen::class.java,
                        "Will open ad"
                    )
                )
                adDelegate?.dspAdViewDidPauseForAd(
                    this@MetaBiddingFullscreen,
                    bidderName
                )
            }

            override fun onAdLoaded(ad: Ad) {
                if (Logger.isLoggable(Log.VERBOSE)) Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        MetaBiddingFullscreen::class.java,
                        "ad loaded: $ad"
                    )
                )
                adDelegate?.dspAdViewDidReceiveAd(
                    this@MetaBiddingFullscreen,
                    bidderName
                )
            }

            override fun onAdClicked(ad: Ad) {
                if (Logger.isLoggable(Log.DEBUG)) Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        MetaBiddingFullscreen::class.java,
                        "Click on an ad"
                    )
                )
                // The click tracking request is built before adDelegate is told about the click,
                // and it is skipped when no click URL was supplied.
                extraInfo?.clickUrl?.let {
                    GetRequest(it, null, null)
                }
                adDelegate?.dspAdViewDidRecordClick(
                    this@MetaBiddingFullscreen,
                    bidderName
                )
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                if (Logger.isLoggable(Log.DEBUG)) Logger.log(
                    Log.DEBUG,
                    Logger.formatMessage(
                        MetaBiddingFullscreen::class.java,
                        "Did close ad"
                    )
                )
                adDelegate?.dspAdViewDidResumeAfterAd(
                    this@MetaBiddingFullscreen,
                    bidderName
                )
            }

        }
    }

}
