/*
 * Connects a Vungle interstitial to the RTB bidding interfaces. Signal collection is handed to
 * VungleHelper.Bidding, and a winning bid's creative is loaded into a Vungle InterstitialAd.
 * renderCreative needs activity and parsedKey to be set first. It stores the bid's extra info and
 * attaches a listener that forwards Vungle callbacks to adDelegate. show plays the ad only when
 * the SDK says it can play, and unload detaches the listener and clears the state kept for each
 * bid.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

class VungleBiddingFullscreen : RTBDSPInterstitialProtocol,
    VungleHelper.Bidding.VungleBiddingAdapterInterface {

    /**
     * Passed with every delegate callback so the receiver can tell which bidder reported.
     */
    override var bidderName: String = "vungle"
    override var activity: Activity? = null
    override var parsedKey: VungleHelper.Bidding.ParsedKey? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adDelegate: RTBDSPInterstitialDelegate? = null

    /**
     * Null until renderCreative gets past its checks; while null, show returns false.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Kept from renderCreative so the listener can read the bid's click and impression tracking
     * URLs.
     */
    private var extraInfo: RTBBidderExtraInfo? = null

    /**
     * Passes this adapter with its current activity, key and signal delegate, so these must be
     * assigned before signals are requested.
     */
    override fun loadSignals() {
        VungleHelper.Bidding.loadBiddingSignals(activity, parsedKey, signalsDelegate, this)
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        // Copied into a local val because the mutable property cannot be smart-cast after the null
        // check.
        val activity = activity
        val placementId = parsedKey?.placementReferenceId
        // A missing activity or placement is reported synchronously through adDelegate, with the
        // same text that is logged, and nothing is loaded.
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(VungleBiddingFullscreen::class.java, "Missing activity"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(this, "Missing activity", bidderName)
            return
        }
        if (placementId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(VungleBiddingFullscreen::class.java, "Missing placement id"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(this, "Missing placement id", bidderName)
            return
        }
        this.extraInfo = extraInfo
        // The listener is attached before load so that the load-result callbacks arrive at this
        // adapter.
        interstitialAd = InterstitialAd(activity, placementId, AdConfig()).apply {
            adListener = createInterstitialAdListener()
            load(creative)
        }
    }

    override fun show(activity: Activity): Boolean {
        // Playback happens only when canPlayAd is true. A null ad or one that is not ready returns
        // false and plays nothing.
        return if (interstitialAd?.canPlayAd() == true) {
            interstitialAd?.play()
            true
        } else {
            false
        }
    }

    override fun pause() {
    }

    override fun resume(activity: Activity) {
    }

    /**
     * After this, renderCreative fails with "Missing placement id" until a new parsedKey is
     * assigned, because the key is cleared here too.
     */
    override fun unload() {
        interstitialAd?.adListener = null
        interstitialAd = null
        extraInfo = null
        parsedKey = null
    }

    private fun createInterstitialAdListener() = object : InterstitialAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(VungleBiddingFullscreen::class.java, "ad loaded"))
            }
            adDelegate?.dspAdViewDidReceiveAd(this@VungleBiddingFullscreen, bidderName)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        VungleBiddingFullscreen::class.java,
                        "failed to load ad with error: " + adError.errorMessage
                    )
                )
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(
                this@VungleBiddingFullscreen,
                adError.errorMessage,
                bidderName
            )
        }

        // A play failure goes through the same fail-to-receive callback as a load failure,
        // carrying Vungle's error message.
        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        VungleBiddingFullscreen::class.java,
                        "failed to play ad with error: " + adError.errorMessage
                    )
                )
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(
                this@VungleBiddingFullscreen,
                adError.errorMessage,
                bidderName
            )
        }

        override fun onAdClicked(baseAd: BaseAd) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(VungleBiddingFullscreen::class.java, "Click on an ad"))
            }
            // Fire the click tracking request, if the bid supplied one
            extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
            adDelegate?.dspAdViewDidRecordClick(this@VungleBiddingFullscreen, bidderName)
        }

        override fun onAdImpression(baseAd: BaseAd) {
            // Fire the impression tracking request, if the bid supplied one
            extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
        }

        // The ad starting is reported as a pause for the ad, and onAdEnd below reports the
        // matching resume.
        override fun onAdStart(baseAd: BaseAd) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(VungleBiddingFullscreen::class.java, "Will open ad"))
            }
            adDelegate?.dspAdViewDidPauseForAd(this@VungleBiddingFullscreen, bidderName)
        }

        override fun onAdEnd(baseAd: BaseAd) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(VungleBiddingFullscreen::class.java, "Did close ad"))
            }
            adDelegate?.dspAdViewDidResumeAfterAd(this@VungleBiddingFullscreen, bidderName)
        }
    }

}
