/*
 * Connects an Inneractive SDK banner to the RTB bidding protocol. Bidding signals are loaded
 * through DigitalTurbineBiddingHelper, and renderCreative turns a winning creative string into an
 * ad bound inside a RelativeLayout wrapper. The request listener reports load success or failure
 * to adDelegate. The events listener sends the bid's impression and click URLs and forwards pause
 * and resume transitions. setBannerSize must come before renderCreative to affect the wrapper's
 * size, and unload destroys the spot and clears the state that the listeners and loadSignals read.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.RelativeLayout
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.taltator.addapptr.internal.ad.networkhelpers.DigitalTurbineBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPBannerDelegate
import com.rtb.sdk.protocols.RTBDSPBannerProtocol

class DigitalTurbineBiddingBanner : RTBDSPBannerProtocol,
    DigitalTurbineBiddingHelper.DigitalTurbineBiddingAdapterInterface {
    override var activity: Activity? = null
    override var parsedKey: DigitalTurbineBiddingHelper.ParsedKey? = null
    /**
     * Sent with every adDelegate callback so the receiver can tell which bidder reported the
     * event.
     */
    override var bidderName: String = "digitalturbine"
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adDelegate: RTBDSPBannerDelegate? = null

    private var adSpot: InneractiveAdSpot? = null
    private var wrapperView: RelativeLayout? = null
    private var size: Size? = null

    /**
     * Saved by renderCreative so the events listener can read the impression and click URLs; while
     * it is null, before rendering or after unload, no tracking request is made.
     */
    private var extraInfo: RTBBidderExtraInfo? = null

    override fun loadSignals() {
        DigitalTurbineBiddingHelper.loadBiddingSignals(activity, parsedKey, signalsDelegate, this)
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        // A local copy lets the null check smart-cast, which the mutable property would not allow.
        val activity = activity
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(DigitalTurbineBiddingBanner::class.java, "Missing activity"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(this, "Missing activity", bidderName)
            return
        }
        this.extraInfo = extraInfo
        // Falls back to 320x50 dp when setBannerSize was never called.
        val viewSize = size ?: Size(320, 50)
        val relativeLayout = RelativeLayout(activity)
        relativeLayout.layoutParams = RelativeLayout.LayoutParams(
            pixelSize(activity, viewSize.width),
            pixelSize(activity, viewSize.height)
        )
        // The wrapper is stored before the ad loads, so getBannerView returns an empty layout
        // while loading is in progress or after it fails.
        wrapperView = relativeLayout
        val adSpot = InneractiveAdSpotManager.get().createSpot()
        val adViewController = InneractiveAdViewUnitController()
        // The view controller is attached and both listeners are set before loadAd, so the success
        // callback can find this controller as the spot's selected unit controller.
        adSpot.addUnitController(adViewController)
        adSpot.setRequestListener(createRequestListener(adViewController, relativeLayout))
        adViewController.setEventsListener(createEventsListener())
        this.adSpot = adSpot
        // The result arrives asynchronously through the request listener created above.
        adSpot.loadAd(creative)
    }

    /**
     * Converts dp to pixels by truncation. For example, 50 dp at density 2.75 gives 137.5, which
     * becomes 137 px.
     */
    private fun pixelSize(activity: Activity, dp: Int): Int {
        val density = activity.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    private fun createRequestListener(
        adViewController: InneractiveAdViewUnitController,
        relativeLayout: RelativeLayout
    ): InneractiveAdSpot.RequestListener =
        object : InneractiveAdSpot.RequestListener {
            override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot?) {
                // A spot that is missing or not ready counts as a failure. The spot is destroyed
                // here, but this.adSpot still refers to it until unload.
                if (adSpot == null || !adSpot.isReady) {
                    adDelegate?.dspAdViewDidFailToReceiveAd(
                        this@DigitalTurbineBiddingBanner,
                        "Ad spot not ready",
                        bidderName
                    )
                    adSpot?.destroy()
                    return
                }

                // Only a banner view controller can be bound into the wrapper. Any other
                // controller type is reported as a failure and its spot is destroyed.
                adSpot.selectedUnitController.let {
                    when (it) {
                        is InneractiveAdViewUnitController -> {
                            // Binding puts the ad into the wrapper that getBannerView already
                            // returns, so the banner view object never changes.
                            it.bindView(relativeLayout)
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.log(
                                    Log.VERBOSE,
                                    Logger.formatMessage(DigitalTurbineBiddingBanner::class.java, "ad loaded")
                                )
                            }
                            adDelegate?.dspAdViewDidReceiveAd(this@DigitalTurbineBiddingBanner, bidderName)
                        }
                        else -> {
                            adDelegate?.dspAdViewDidFailToReceiveAd(
                                this@DigitalTurbineBiddingBanner,
                                "Unexpected controller type",
                                bidderName
                            )
                            adSpot.destroy()
                        }
                    }
                }
            }

            override fun onInneractiveFailedAdRequest(
                adSpot: InneractiveAdSpot?,
                errorCode: InneractiveErrorCode
            ) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            DigitalTurbineBiddingBanner::class.java,
                            "failed to load ad with error: $errorCode"
                        )
                    )
                }
                // The error code's string form becomes the failure reason passed to the delegate.
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@DigitalTurbineBiddingBanner,
                    errorCode.toString(),
                    bidderName
                )

                adSpot?.destroy()
            }
        }

    private fun createEventsListener(): InneractiveAdViewEventsListener =
        object : InneractiveAdViewEventsListener {
            override fun onAdImpression(adSpot: InneractiveAdSpot?) {
                // A GetRequest is built with the bid's impression URL, and the created request is
                // not kept.
                extraInfo?.impressionUrl?.let {
                    GetRequest(it, null, null)
                }
            }

            override fun onAdClicked(adSpot: InneractiveAdSpot?) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(DigitalTurbineBiddingBanner::class.java, "Click on an ad"))
                }
                // The bid's click URL is requested the same way as the impression URL, before the
                // delegate hears about the click.
                extraInfo?.clickUrl?.let {
                    GetRequest(it, null, null)
                }
                // A click reports a pause first and then the click, so the delegate sees the app
                // leave the foreground before the click is recorded.
                adDelegate?.dspAdViewDidPauseForAd(this@DigitalTurbineBiddingBanner, bidderName)
                adDelegate?.dspAdViewDidRecordClick(this@DigitalTurbineBiddingBanner, bidderName)
            }

            // Closing the in-app browser undoes the pause reported on click.
            override fun onAdWillCloseInternalBrowser(adSpot: InneractiveAdSpot?) {
                adDelegate?.dspAdViewDidResumeAfterAd(this@DigitalTurbineBiddingBanner, bidderName)
            }

            override fun onAdWillOpenExternalApp(adSpot: InneractiveAdSpot?) {
                adDelegate?.dspAdViewDidPauseForAd(this@DigitalTurbineBiddingBanner, bidderName)
            }

            override fun onAdEnteredErrorState(
                adSpot: InneractiveAdSpot?,
                adDisplayError: InneractiveUnitController.AdDisplayError?
            ) {
            }

            // Expanding pauses and collapsing resumes, so the two callbacks are reported as a
            // pair.
            override fun onAdExpanded(adSpot: InneractiveAdSpot?) {
                adDelegate?.dspAdViewDidPauseForAd(this@DigitalTurbineBiddingBanner, bidderName)
            }

            override fun onAdResized(adSpot: InneractiveAdSpot?) {
            }

            override fun onAdCollapsed(adSpot: InneractiveAdSpot?) {
                adDelegate?.dspAdViewDidResumeAfterAd(this@DigitalTurbineBiddingBanner, bidderName)
            }
        }

    override fun getBannerView(): View? {
        return wrapperView
    }

    override fun setBannerSize(size: Size) {
        this.size = size
    }

    override fun pause() {
    }

    override fun resume(activity: Activity) {
    }

    /**
     * Clearing parsedKey means a later loadSignals call passes null to the helper. A fresh
     * renderCreative call builds a new spot and a new wrapper.
     */
    override fun unload() {
        adSpot?.destroy()
        adSpot = null
        wrapperView = null
        extraInfo = null
        parsedKey = null
    }
}
