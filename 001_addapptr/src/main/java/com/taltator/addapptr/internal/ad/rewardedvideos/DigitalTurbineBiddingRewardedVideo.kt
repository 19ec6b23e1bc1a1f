/*
 * Adapts the Inneractive fullscreen SDK to the RTB rewarded-video protocol for Digital Turbine
 * bids. loadSignals hands bidding-signal collection to DigitalTurbineBiddingHelper. renderCreative
 * then loads the winning creative into a new ad spot with a video unit controller and attaches
 * three listeners. The listeners turn SDK load, impression, click, dismiss, error and reward
 * events into adDelegate calls tagged with bidderName. show works only after a successful load,
 * and unload releases the spot and clears all load state.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.taltator.addapptr.internal.ad.networkhelpers.DigitalTurbineBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPRewardedVideoDelegate
import com.rtb.sdk.protocols.RTBDSPRewardedVideoProtocol

class DigitalTurbineBiddingRewardedVideo : RTBDSPRewardedVideoProtocol,
    DigitalTurbineBiddingHelper.DigitalTurbineBiddingAdapterInterface {

    override var parsedKey: DigitalTurbineBiddingHelper.ParsedKey? = null
    override var activity: Activity? = null

    override var adDelegate: RTBDSPRewardedVideoDelegate? = null
    override var bidderName: String = "digitalturbine"
    override var signalsDelegate: RTBDSPDelegate? = null

    /**
     * Holds the bid's impression and click tracking URLs, which the events listener reads after
     * rendering.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    private var adSpot: InneractiveAdSpot? = null
    private var unitController: InneractiveFullscreenUnitController? = null

    override fun loadSignals() {
        DigitalTurbineBiddingHelper.loadBiddingSignals(activity, parsedKey, signalsDelegate, this)
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        this.extraInfo = extraInfo

        // A fresh spot and controller are built for each render, and the video content controller
        // makes the unit play video.
        val spot = InneractiveAdSpotManager.get().createSpot()
        val controller = InneractiveFullscreenUnitController()
        controller.addContentController(InneractiveFullscreenVideoContentController())
        spot.addUnitController(controller)
        // Listeners are attached before loadAd so that callbacks from this load reach them.
        spot.setRequestListener(createRequestListener())
        controller.setEventsListener(createEventsListener())
        controller.setRewardedListener(createRewardedListener())
        adSpot = spot
        unitController = controller
        spot.loadAd(creative)
    }

    override fun show(activity: Activity): Boolean {
        // Both checks fail with false before renderCreative or after unload, since those fields
        // are null then.
        val controller = unitController ?: return false
        if (adSpot?.isReady != true) return false
        controller.show(activity)
        return true
    }

    /**
     * Pause and resume are no-ops for this unit.
     */
    override fun pause() {}

    override fun resume(activity: Activity) {}

    /**
     * Destroys the SDK spot and nulls the references, so a later show returns false until
     * renderCreative runs again.
     */
    override fun unload() {
        adSpot?.destroy()
        adSpot = null
        unitController = null
        extraInfo = null
        parsedKey = null
    }

    private fun createRequestListener(): InneractiveAdSpot.RequestListener {
        return object : InneractiveAdSpot.RequestListener {
            override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot?) {
                // A request that reports success but leaves the spot not ready is treated as a
                // load failure, and that spot is destroyed.
                if (inneractiveAdSpot?.isReady != true) {
                    adDelegate?.dspAdViewDidFailToReceiveAd(
                        this@DigitalTurbineBiddingRewardedVideo,
                        "Ad spot not ready",
                        bidderName
                    )
                    inneractiveAdSpot?.destroy()
                    return
                }
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(this@DigitalTurbineBiddingRewardedVideo::class.java, "ad loaded")
                    )
                }
                adDelegate?.dspAdViewDidReceiveAd(this@DigitalTurbineBiddingRewardedVideo, bidderName)
            }

            override fun onInneractiveFailedAdRequest(
                inneractiveAdSpot: InneractiveAdSpot?,
                errorCode: InneractiveErrorCode
            ) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            this@DigitalTurbineBiddingRewardedVideo::class.java,
                            "failed to load ad with error: $errorCode"
                        )
                    )
                }
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@DigitalTurbineBiddingRewardedVideo,
                    errorCode.toString(),
                    bidderName
                )
                inneractiveAdSpot?.destroy()
            }
        }
    }

    private fun createEventsListener(): InneractiveFullscreenAdEventsListener {
        return object : InneractiveFullscreenAdEventsListener {
            override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot?) {
                // Hands the bid's impression URL to GetRequest only when extraInfo carries one.
                extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
                // Impression and dismissal are reported as pause and resume for the ad, so the
                // host can suspend its own content in between.
                adDelegate?.dspAdViewDidPauseForAd(this@DigitalTurbineBiddingRewardedVideo, bidderName)
            }

            override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot?) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(
                        Log.DEBUG,
                        Logger.formatMessage(this@DigitalTurbineBiddingRewardedVideo::class.java, "Click on an ad")
                    )
                }
                extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
                adDelegate?.dspAdViewDidRecordClick(this@DigitalTurbineBiddingRewardedVideo, bidderName)
            }

            override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot?) {}

            override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot?) {}

            override fun onAdDismissed(inneractiveAdSpot: InneractiveAdSpot?) {
                adDelegate?.dspAdViewDidResumeAfterAd(this@DigitalTurbineBiddingRewardedVideo, bidderName)
            }

            override fun onAdEnteredErrorState(
                inneractiveAdSpot: InneractiveAdSpot?,
                error: InneractiveUnitController.AdDisplayError?
            ) {
                // Display errors after loading are reported through the same fail-to-receive
                // callback as load failures, with a default message when the SDK gives none.
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@DigitalTurbineBiddingRewardedVideo,
                    error?.message ?: "Display error",
                    bidderName
                )
            }
        }
    }

    private fun createRewardedListener(): InneractiveFullScreenAdRewardedListener {
        return InneractiveFullScreenAdRewardedListener {
            // Inside this SAM lambda, this refers to the adapter instance itself, unlike the
            // object expressions above, which need this@ qualification.
            adDelegate?.dspAdViewDidReceiveReward(this, bidderName)
        }
    }
}
