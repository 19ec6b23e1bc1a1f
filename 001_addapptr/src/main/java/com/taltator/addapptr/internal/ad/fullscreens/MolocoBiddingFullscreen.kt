/*
 * Adapts a Moloco interstitial to the RTB bidding protocol in two phases. loadSignals initializes
 * Moloco through MolocoBiddingHelper, fetches a bid token and hands it to signalsDelegate.
 * renderCreative then takes the winning creative, creates an interstitial, loads the creative into
 * it and reports the result to adDelegate. show works only once that interstitial reports loaded,
 * and its listener forwards show, hide and click events to adDelegate, using the extraInfo saved
 * by renderCreative for impression and click URLs. unload destroys the ad and clears that shared
 * state.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.networkhelpers.MolocoBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoBidTokenListener
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol

class MolocoBiddingFullscreen : RTBDSPInterstitialProtocol, MolocoBiddingHelper.MolocoBiddingAdapterInterface {
    override var activity: Activity? = null
    override var appId: String? = null
    override var adUnitId: String? = null
    override var adDelegate: RTBDSPInterstitialDelegate? = null
    override var bidderName: String = "moloco"
    override var signalsDelegate: RTBDSPDelegate? = null

    /**
     * Saved by renderCreative and read by the show listener for its impression and click URLs;
     * unload resets it to null.
     */
    private var extraInfo: RTBBidderExtraInfo? = null

    /**
     * Set only inside the create callback when the SDK returns a non-null ad, and cleared by
     * unload.
     */
    var interstitial: InterstitialAd? = null

    override fun loadSignals() {

        // Copying the properties into locals lets the null checks smart-cast them and fixes the
        // values that the async callbacks below capture.
        val appId = appId
        val placementId = adUnitId
        val activity = activity

        // A missing input only logs at debug level and returns, so neither signalsDelegate
        // callback fires and the caller gets no answer at all.
        if (appId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingFullscreen::class.java, "Missing appID"))
            }
            return
        }

        if (placementId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingFullscreen::class.java, "Missing placementID"))
            }
            return
        }

        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingFullscreen::class.java, "Missing activity"))
            }
            return
        }

        MolocoBiddingHelper.initialize(activity, appId, object : MolocoBiddingHelper.InitializeListener {
            override fun onSucceeded() {

                // Consent is pushed only after initialization succeeds and before the bid token is
                // requested.
                MolocoBiddingHelper.updateConsentStatus()

                val mediationInfo = MediationInfo("")

                Moloco.getBidToken(mediationInfo, activity, object : MolocoBidTokenListener {
                    override fun onBidTokenResult(bidToken: String, error: MolocoAdError.ErrorType?) {

                        // The signal map always carries exactly three entries, placement id, bid
                        // token and app id, keyed by the helper's constants; the token is passed
                        // on as received.
                        val signalResponse = HashMap<String, String>()

                        signalResponse[MolocoBiddingHelper.Constants.AD_ID.value] = placementId
                        signalResponse[MolocoBiddingHelper.Constants.BID_TOKEN.value] = bidToken
                        signalResponse[MolocoBiddingHelper.Constants.APP_KEY.value] = appId

                        signalsDelegate?.didCollectSignals(this@MolocoBiddingFullscreen, signalResponse)
                    }
                })
            }

            override fun onFailed(reason: String) {
                // An initialization failure is forwarded with the helper's reason string in place
                // of a signal map.
                signalsDelegate?.didFailToCollectSignals(this@MolocoBiddingFullscreen, reason)
            }
        })
    }

    /**
     * Second phase, called with the winning bid's creative; a missing adUnitId returns silently
     * without informing adDelegate.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {

        val placementId = adUnitId

        if (placementId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingFullscreen::class.java, "Missing placementID"))
            }
            return
        }

        // Stored before the asynchronous create so that the show listener can later reach its
        // URLs.
        this.extraInfo = extraInfo

        // The creative string is not used here; it is captured by the callback and used only once
        // the interstitial exists.
        Moloco.createInterstitial(
                    MediationInfo(""),
                    placementId,
            null,
            createInterstitialCallback(creative)
        )
    }

    override fun show(activity: Activity): Boolean {
        // isLoaded is null when no interstitial has been created yet, so both "not created" and
        // "not loaded" make show return false.
        val isLoaded = interstitial?.isLoaded()

        if (isLoaded != null && isLoaded) {
            // The activity parameter is not passed on; the SDK interstitial is shown through its
            // own show call with a fresh listener.
            interstitial?.show(createInterstitialAdShowListener())
            return true
        }
        return false
    }

    override fun pause() {
        // Do nothing.
    }

    override fun resume(activity: Activity) {
        // Do nothing.
    }

    /**
     * After unload, show returns false until renderCreative creates a new interstitial.
     */
    override fun unload() {
        interstitial?.destroy()
        extraInfo = null
        interstitial = null
    }

    private fun createInterstitialCallback(bidResponse: String): (InterstitialAd?, MolocoAdError.AdCreateError?) -> Unit {

        // Creation and loading are two steps: a null ad ends at creation, while a non-null ad is
        // stored and then loaded with the bid response.
        return { interstitialAd, outError ->
            if (interstitialAd == null) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            MolocoBiddingFullscreen::class.java,
                            "failed to loaded with error: ${outError?.description}"
                        )
                    )
                }
                // If the create error carries no description, the fixed text "failed to loaded" is
                // reported instead.
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@MolocoBiddingFullscreen, outError?.description
                        ?: "failed to loaded", bidderName
                )
            } else {
                // The ad is stored before load finishes, but show still refuses it until isLoaded
                // turns true.
                interstitial = interstitialAd
                interstitial?.load(
                    bidResponse,
                    object : AdLoad.Listener {
                        override fun onAdLoadSuccess(ad: MolocoAd) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.log(
                                    Log.VERBOSE,
                                    Logger.formatMessage(MolocoBiddingFullscreen::class.java, "ad loaded: $ad")
                                )
                            }
                            adDelegate?.dspAdViewDidReceiveAd(this@MolocoBiddingFullscreen, bidderName)
                        }

                        override fun onAdLoadFailed(error: MolocoAdError) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.log(
                                    Log.VERBOSE,
                                    Logger.formatMessage(
                                        MolocoBiddingFullscreen::class.java,
                                        "failed to loaded with error: ${error.description}"
                                    )
                                )
                            }
                            // The reported message is the create-step error's description when one
                            // exists; otherwise it embeds the load error's description.
                            adDelegate?.dspAdViewDidFailToReceiveAd(
                                this@MolocoBiddingFullscreen, outError?.description
                                    ?: "failed to loaded with error: ${error.description}", bidderName
                            )
                        }
                    }
                )
            }
        }
    }

    private fun createInterstitialAdShowListener(): InterstitialAdShowListener {

        return object : InterstitialAdShowListener {
            override fun onAdShowSuccess(ad: MolocoAd) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingFullscreen::class.java, "Will open ad"))
                }

                // Fire impression on this bidders behalf
                extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
                // A successful show is reported to the delegate as a pause of the host app.
                adDelegate?.dspAdViewDidPauseForAd(this@MolocoBiddingFullscreen, bidderName)
            }

            /**
             * A failed show goes through the same fail-to-receive callback as a failed load, with
             * the SDK error's description.
             */
            override fun onAdShowFailed(error: MolocoAdError) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            MolocoBiddingFullscreen::class.java,
                            "failed to loaded with error: ${error.description}"
                        )
                    )
                }
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@MolocoBiddingFullscreen,
                    error.description,
                    bidderName
                )
            }

            override fun onAdHidden(ad: MolocoAd) {
                // Closing the ad is reported as the host app resuming.
                adDelegate?.dspAdViewDidResumeAfterAd(this@MolocoBiddingFullscreen, bidderName)
            }

            override fun onAdClicked(ad: MolocoAd) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingFullscreen::class.java, "Click on an ad"))
                }

                // Fire click on this bidders behalf
                extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
                // The click is reported to the delegate after the click URL, if any, has been
                // handled.
                adDelegate?.dspAdViewDidRecordClick(this@MolocoBiddingFullscreen, bidderName)
            }
        }
    }
}
