/*
 * Adapts a Digital Turbine fullscreen ad to the RTB interstitial protocol. Bidding signals are
 * fetched through DigitalTurbineBiddingHelper, then renderCreative loads the winning creative into
 * a new ad spot that has a fullscreen unit controller. The request listener reports load success
 * or failure to adDelegate. The events listener forwards impressions, clicks, dismissal and
 * display errors, and requests the bid's tracking URLs from extraInfo. show displays the ad only
 * after renderCreative has run and the spot is ready, and unload clears that state so a later show
 * returns false.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log

import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.taltator.addapptr.internal.ad.networkhelpers.DigitalTurbineBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol

class DigitalTurbineBiddingFullscreen : DigitalTurbineBiddingHelper.DigitalTurbineBiddingAdapterInterface,
    RTBDSPInterstitialProtocol {

    /**
     * loadSignals reads these three fields, so they must be set before it is called.
     */
    override var parsedKey: DigitalTurbineBiddingHelper.ParsedKey? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    override var activity: Activity? = null
    override var bidderName: String = "digitalturbine"

    override var adDelegate: RTBDSPInterstitialDelegate? = null
    /**
     * Holds the tracking URLs of the bid being rendered. renderCreative sets it, the events
     * listener reads it, and unload clears it.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    private var adSpot: InneractiveAdSpot? = null
    /**
     * Kept so that show can display the ad.
     */
    private var unitController: InneractiveFullscreenUnitController? = null

    override fun loadSignals() {
        DigitalTurbineBiddingHelper.loadBiddingSignals(activity, parsedKey, signalsDelegate, this)
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        this.extraInfo = extraInfo

        // The controller and the request listener are attached before loadAd runs, so the load
        // result reaches adDelegate.
        val adSpot = InneractiveAdSpotManager.get().createSpot().also {
            val controller = InneractiveFullscreenUnitController()
            unitController = controller
            it.addUnitController(controller)
            it.setRequestListener(createRequestListener())
        }
        // The field holds the controller created just above, so the events listener goes to that
        // same controller.
        unitController?.setEventsListener(createEventsListener())
        this.adSpot = adSpot
        adSpot.loadAd(creative)
    }

    override fun show(activity: Activity): Boolean {
        val controller = unitController ?: return false
        val spot = adSpot
        // A null spot or a spot that is not ready returns false without touching the controller.
        // This happens, for example, before the load succeeds or after unload.
        if (spot?.isReady != true) {
            return false
        }
        controller.show(activity)
        return true
    }

    override fun pause() {
        // not implemented
    }

    override fun resume(activity: Activity) {
        // not implemented
    }

    /**
     * Only the ad state is cleared. adDelegate, signalsDelegate and activity are kept, and show
     * returns false until renderCreative runs again.
     */
    override fun unload() {
        adSpot?.destroy()
        adSpot = null
        unitController = null
        extraInfo = null
        parsedKey = null
    }

    private fun createRequestListener() = object : InneractiveAdSpot.RequestListener {
        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot?) {
            // A successful request whose spot is not ready is reported as a failure, and that spot
            // is destroyed.
            if (adSpot?.isReady != true) {
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@DigitalTurbineBiddingFullscreen,
                    "Ad spot not ready",
                    bidderName
                )
                adSpot?.destroy()
                return
            }
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(DigitalTurbineBiddingFullscreen::class.java, "ad loaded"))
            }
            adDelegate?.dspAdViewDidReceiveAd(this@DigitalTurbineBiddingFullscreen, bidderName)
        }

        override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot?, errorCode: InneractiveErrorCode) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(DigitalTurbineBiddingFullscreen::class.java, "failed to load ad with error: $errorCode")
                )
            }
            // The error code's string form becomes the failure reason sent to the delegate.
            adDelegate?.dspAdViewDidFailToReceiveAd(this@DigitalTurbineBiddingFullscreen, errorCode.toString(), bidderName)
            adSpot?.destroy()
        }
    }

    private fun createEventsListener() = object : InneractiveFullscreenAdEventsListener {
        override fun onAdImpression(adSpot: InneractiveAdSpot?) {
            // A GetRequest is built only when the bid has an impression URL. The impression is
            // then reported as the ad pausing the app.
            extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
            adDelegate?.dspAdViewDidPauseForAd(this@DigitalTurbineBiddingFullscreen, bidderName)
        }

        override fun onAdClicked(adSpot: InneractiveAdSpot?) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(DigitalTurbineBiddingFullscreen::class.java, "Click on an ad"))
            }
            // When the bid has a click URL, it gets a GetRequest just like impressions do.
            extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
            adDelegate?.dspAdViewDidRecordClick(this@DigitalTurbineBiddingFullscreen, bidderName)
        }

        override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot?) {
            // not implemented
        }

        override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot?) {
            // not implemented
        }

        override fun onAdDismissed(adSpot: InneractiveAdSpot?) {
            // Dismissal is reported as the app resuming after the ad.
            adDelegate?.dspAdViewDidResumeAfterAd(this@DigitalTurbineBiddingFullscreen, bidderName)
        }

        override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot?, displayError: InneractiveUnitController.AdDisplayError?) {
            // Display errors go through the same failure callback as load failures, with "Display
            // error" used when no message is given.
            adDelegate?.dspAdViewDidFailToReceiveAd(
                this@DigitalTurbineBiddingFullscreen,
                displayError?.message ?: "Display error",
                bidderName
            )
        }
    }
}
