/*
 * Wraps a Vungle RewardedAd as a bidding rewarded-video adapter. loadSignals passes activity,
 * parsedKey and signalsDelegate to VungleHelper to collect bid signals, and renderCreative then
 * builds and loads the ad from the winning creative string. The listener from createBaseAdListener
 * turns each Vungle callback into an adDelegate call tagged with bidderName. activity and
 * parsedKey must be set before renderCreative, and show only plays once loading has finished.
 * unload detaches the listener and clears the ad, extra info and key, so a later renderCreative
 * needs a fresh parsedKey.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.fullscreens.VungleBiddingFullscreen
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPRewardedVideoDelegate
import com.rtb.sdk.protocols.RTBDSPRewardedVideoProtocol
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

class VungleBiddingRewardedVideo : RTBDSPRewardedVideoProtocol, VungleHelper.Bidding.VungleBiddingAdapterInterface {

    /**
     * Set only by renderCreative and cleared by unload; while it is null, show returns false.
     */
    private var rewardedVideoAd: RewardedAd? = null
    override
    var activity: Activity? = null
    override var parsedKey: VungleHelper.Bidding.ParsedKey? = null
    override var adDelegate: RTBDSPRewardedVideoDelegate? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    override var bidderName = "vungle"
    /**
     * Kept from renderCreative so the listener can read the impression and click URLs later.
     */
    private var extraInfo: RTBBidderExtraInfo? = null


    override fun loadSignals() {
        VungleHelper.Bidding.loadBiddingSignals(activity, parsedKey, signalsDelegate, this)
    }

    /**
     * A missing activity or placement id ends with a fail-to-receive callback and no ad is
     * created; extraInfo is stored only after both checks pass.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        val currentActivity = activity
        val placementId = parsedKey?.placementReferenceId
        if (currentActivity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(VungleBiddingFullscreen::class.java, "Missing activity"))
            }
            adDelegate?.dspAdViewDidFailToReceiveAd(this, "Missing activity",bidderName)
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
        // The listener is attached before load(creative), so the loaded or failed callback from
        // this load reaches adDelegate.
        rewardedVideoAd = RewardedAd(currentActivity, placementId, AdConfig()).apply {
            setAdListener(createBaseAdListener())
            load(creative)
        }
    }

    /**
     * Returns true only when an ad exists and canPlayAd reports it ready; otherwise nothing is
     * played.
     */
    override fun show(activity: Activity): Boolean {
        rewardedVideoAd?.let {
            if (it.canPlayAd()) {
                it.play()
                return true
            }
        }
        return false
    }

    override fun unload() {
        // Detaching the listener first stops callbacks from the old ad from reaching adDelegate
        // after unload.
        rewardedVideoAd?.setAdListener(null)
        rewardedVideoAd = null
        extraInfo = null
        parsedKey = null
    }

    override fun pause() {
        //empty
    }

    override fun resume(activity: Activity) {
        //empty
    }

    private fun createBaseAdListener(): RewardedAdListener {
        return object : RewardedAdListener {
            override fun onAdLoaded(baseAd: BaseAd) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(VungleBiddingRewardedVideo::class.java, "ad loaded"))
                }
                adDelegate?.dspAdViewDidReceiveAd(this@VungleBiddingRewardedVideo, bidderName)
            }

            override fun onAdImpression(baseAd: BaseAd) {
                // Builds a GetRequest for the impression URL only if renderCreative stored extra
                // info that carries one.
                extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
            }

            /**
             * The end of playback maps to resume-after-ad, pairing with the pause-for-ad sent from
             * onAdStart.
             */
            override fun onAdEnd(baseAd: BaseAd) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(VungleBiddingRewardedVideo::class.java, "Did close ad"))
                }
                adDelegate?.dspAdViewDidResumeAfterAd(this@VungleBiddingRewardedVideo, bidderName)
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                //empty
            }

            override fun onAdClicked(baseAd: BaseAd) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(VungleBiddingRewardedVideo::class.java, "Click on an ad"))
                }
                // The click URL request is built before the delegate is told of the click.
                extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
                adDelegate?.dspAdViewDidRecordClick(this@VungleBiddingRewardedVideo, bidderName)
            }

            override fun onAdStart(baseAd: BaseAd) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(VungleBiddingRewardedVideo::class.java, "Will open ad"))
                }
                adDelegate?.dspAdViewDidPauseForAd(this@VungleBiddingRewardedVideo, bidderName)
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                adDelegate?.dspAdViewDidFailToReceiveAd(this@VungleBiddingRewardedVideo, adError.errorMessage, bidderName)
            }

            /**
             * A play failure is reported through the same fail-to-receive callback as a load
             * failure, with Vungle's error message.
             */
            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                adDelegate?.dspAdViewDidFailToReceiveAd(this@VungleBiddingRewardedVideo, adError.errorMessage,bidderName)
            }

            override fun onAdRewarded(baseAd: BaseAd) {
                adDelegate?.dspAdViewDidReceiveReward(this@VungleBiddingRewardedVideo, bidderName)
            }
        }
    }

}
