/*
 * Adapts Moloco rewarded interstitials to the RTB rewarded-video bidding protocol. loadSignals
 * initializes the Moloco helper and hands a bid token, the ad unit and the app key to
 * signalsDelegate. renderCreative then creates a rewarded ad, loads it with the winning creative
 * and reports the outcome to adDelegate. show works only after that load has completed, and its
 * listener forwards impressions, clicks, rewards and open or close events. extraInfo is saved at
 * render time so the listener can reach the tracking URLs, and unload destroys the ad and clears
 * both stored fields.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.content.Context
import android.util.Log

import com.taltator.addapptr.internal.ad.networkhelpers.MolocoBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoBidTokenListener
import com.moloco.sdk.publisher.RewardedInterstitialAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPRewardedVideoDelegate
import com.rtb.sdk.protocols.RTBDSPRewardedVideoProtocol

internal class MolocoBiddingRewardedVideo : RTBDSPRewardedVideoProtocol,
    MolocoBiddingHelper.MolocoBiddingAdapterInterface {
    override var adUnitId: String? = null
    override var appId: String? = null
    override var adDelegate: RTBDSPRewardedVideoDelegate? = null
    override var activity: Activity? = null
    /**
     * Sent with each adDelegate callback so the receiver can tell which bidder the event came
     * from.
     */
    override var bidderName: String = "moloco"
    override var signalsDelegate: RTBDSPDelegate? = null

    /**
     * Set in renderCreative and read by the show listener for impressionUrl and clickUrl. Because
     * unload clears it, show or click events arriving after unload pass no tracking URL to
     * GetRequest.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    /**
     * Assigned only when Moloco returns a non-null ad from creation; show also requires isLoaded
     * before it uses the ad.
     */
    var rewarded: RewardedInterstitialAd? = null

    /**
     * The properties are copied into locals so their null checks still hold inside the
     * asynchronous callbacks below. A missing app ID, ad unit or activity is logged at DEBUG and
     * returns silently, so signalsDelegate gets neither a success nor a failure call.
     */
    override fun loadSignals() {
        val appId = appId
        val adUnitId = adUnitId
        // A safe cast, so a null activity stays null and is caught by the check below.
        val activity = activity as? Context

        if (appId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingRewardedVideo::class.java, "Missing appID"))
            }
            return
        }

        if (adUnitId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingRewardedVideo::class.java, "Missing placementID"))
            }
            return
        }

        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingRewardedVideo::class.java, "Missing activity"))
            }
            return
        }

        // Initialization is asynchronous. Only its success path requests a token, and a failure
        // forwards the helper's reason to didFailToCollectSignals.
        MolocoBiddingHelper.initialize(
            activity,
            appId,
            object : MolocoBiddingHelper.InitializeListener {
                override fun onFailed(reason: String) {
                    signalsDelegate?.didFailToCollectSignals(
                        this@MolocoBiddingRewardedVideo,
                        reason
                    )
                }

                override fun onSucceeded() {
                    // Consent is pushed to Moloco before the bid token is requested.
                    MolocoBiddingHelper.updateConsentStatus()

                    Moloco.getBidToken(
                        MediationInfo(""),
                        activity,
                        object : MolocoBidTokenListener {
                            override fun onBidTokenResult(
                                bidToken: String,
                                error: MolocoAdError.ErrorType?
                            ) {
                                // Three entries keyed by the helper's constants. This callback
                                // does not inspect error, so didCollectSignals is its only
                                // outcome, and it carries whatever bidToken was delivered.
                                val signals = HashMap<String, String>().apply {
                                    this[MolocoBiddingHelper.Constants.AD_ID.value] = adUnitId
                                    this[MolocoBiddingHelper.Constants.BID_TOKEN.value] = bidToken
                                    this[MolocoBiddingHelper.Constants.APP_KEY.value] = appId
                                }
                                signalsDelegate?.didCollectSignals(
                                    this@MolocoBiddingRewardedVideo,
                                    signals
                                )
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Requires adUnitId. If it is missing, the call logs and returns without calling adDelegate,
     * so no receive or fail event follows.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        val adUnitId = adUnitId

        if (adUnitId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingRewardedVideo::class.java, "Missing placementID"))
            }
            return
        }

        // Stored before creation starts so the show listener later has the impression and click
        // URLs for this bid.
        this.extraInfo = extraInfo

        // The creation result arrives in the callback built around the creative, which is the bid
        // response that ad is later loaded with.
        Moloco.createRewardedInterstitial(
            MediationInfo(""),
            adUnitId,
            null,
            createInterstitialCallback(creative)
        )
    }

    /**
     * After this runs, show returns false until a new renderCreative succeeds, because rewarded is
     * null.
     */
    override fun unload() {
        rewarded?.destroy()
        extraInfo = null
        rewarded = null
    }

    /**
     * Pause and resume do nothing for this adapter.
     */
    override fun pause() {
    }

    override fun resume(activity: Activity) {
    }

    /**
     * Returning true means only that show was requested. Whether the ad actually opened is
     * reported later through the listener as a pause or as a failure. The activity argument is not
     * used.
     */
    override fun show(activity: Activity): Boolean {
        val rewarded = rewarded
        if (rewarded != null && rewarded.isLoaded) {
            rewarded.show(createInterstitialAdShowListener())
            return true
        }

        return false
    }

    private fun createInterstitialCallback(
        bidResponse: String
    ): (RewardedInterstitialAd?, MolocoAdError.AdCreateError?) -> Unit {
        // Works in two stages: Moloco first creates the ad object, then that object loads the bid
        // response. Either stage can end in dspAdViewDidFailToReceiveAd.
        return { ad, error ->
            if (ad == null) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            MolocoBiddingRewardedVideo::class.java,
                            "failed to loaded with error: ${error?.description}"
                        )
                    )
                }
                // Falls back to a fixed message when Moloco gives no error description.
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this,
                    error?.description ?: "failed to loaded",
                    bidderName
                )
            } else {
                // Stored before loading so show can use the ad once isLoaded becomes true.
                rewarded = ad
                rewarded?.load(
                    bidResponse,
                    object : AdLoad.Listener {
                        override fun onAdLoadSuccess(ad: MolocoAd) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.log(
                                    Log.VERBOSE,
                                    Logger.formatMessage(MolocoBiddingRewardedVideo::class.java, "ad loaded: $ad")
                                )
                            }
                            adDelegate?.dspAdViewDidReceiveAd(this@MolocoBiddingRewardedVideo, bidderName)
                        }

                        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.log(
                                    Log.VERBOSE,
                                    Logger.formatMessage(
                                        MolocoBiddingRewardedVideo::class.java,
                                        "failed to loaded with error: ${molocoAdError.description}"
                                    )
                                )
                            }
                            // Uses the creation-stage error description if there is one. Otherwise
                            // it builds the message from the load error; for example, a null
                            // creation error and the load description "timeout" give "failed to
                            // loaded with error: timeout".
                            adDelegate?.dspAdViewDidFailToReceiveAd(
                                this@MolocoBiddingRewardedVideo,
                                error?.description ?: "failed to loaded with error: ${molocoAdError.description}",
                                bidderName
                            )
                        }
                    }
                )
            }
        }
    }

    private fun createInterstitialAdShowListener(): RewardedInterstitialAdShowListener {
        return object : RewardedInterstitialAdShowListener {
            override fun onAdShowSuccess(ad: MolocoAd) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingRewardedVideo::class.java, "Will open ad"))
                }
                // The impression URL is handed to GetRequest before the delegate hears of the
                // open.
                extraInfo?.impressionUrl?.let {
                    GetRequest(it, null, null)
                }
                // A successful show is reported as a pause, and onAdHidden reports the matching
                // resume.
                adDelegate?.dspAdViewDidPauseForAd(this@MolocoBiddingRewardedVideo, bidderName)
            }

            /**
             * Video start and completion are not forwarded; only the reward below reaches the
             * delegate.
             */
            override fun onRewardedVideoStarted(ad: MolocoAd) {}

            /**
             * Show failures use the same delegate call as load failures, so the receiver cannot
             * tell them apart by method.
             */
            override fun onAdShowFailed(error: MolocoAdError) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            MolocoBiddingRewardedVideo::class.java,
                            "failed to loaded with error: ${error.description}"
                        )
                    )
                }
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@MolocoBiddingRewardedVideo,
                    error.description,
                    bidderName
                )
            }

            override fun onAdClicked(ad: MolocoAd) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingRewardedVideo::class.java, "Click on an ad"))
                }
                // The click-tracking URL from the bid goes through GetRequest before the click is
                // reported to the delegate.
                extraInfo?.clickUrl?.let {
                    GetRequest(it, null, null)
                }
                adDelegate?.dspAdViewDidRecordClick(this@MolocoBiddingRewardedVideo, bidderName)
            }

            override fun onRewardedVideoCompleted(ad: MolocoAd) {}

            /**
             * The reward is forwarded as soon as Moloco grants it, independent of when the ad is
             * hidden.
             */
            override fun onUserRewarded(ad: MolocoAd) {
                adDelegate?.dspAdViewDidReceiveReward(this@MolocoBiddingRewardedVideo, bidderName)
            }

            override fun onAdHidden(ad: MolocoAd) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingRewardedVideo::class.java, "Did close ad"))
                }
                adDelegate?.dspAdViewDidResumeAfterAd(this@MolocoBiddingRewardedVideo, bidderName)
            }
        }
    }
}
