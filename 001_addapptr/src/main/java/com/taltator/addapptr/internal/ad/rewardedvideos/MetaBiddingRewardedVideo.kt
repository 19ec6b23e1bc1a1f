/*
 * Adapts a Meta Audience Network rewarded video to an RTB bidder protocol: it gathers bid signals,
 * loads the creative of a won bid, shows it and forwards the ad's events to delegates. The caller
 * sets appId, placementId, activity and the delegates first, then calls loadSignals, which reports
 * a signal map or a failure to signalsDelegate. renderCreative stores the extra info and a
 * RewardedVideoAd loaded with the bid, and the listener it attaches reports load, error, click,
 * reward and close to adDelegate. show and unload act on that stored ad, so they do nothing useful
 * before renderCreative has run.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.taltator.addapptr.MetaBiddingOptions
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPRewardedVideoDelegate
import com.rtb.sdk.protocols.RTBDSPRewardedVideoProtocol

class MetaBiddingRewardedVideo : RTBDSPRewardedVideoProtocol, MetaBiddingHelper.MetaBiddingAdapterInterface {

    override var appId: String? = null
        set(value) {
            field = value
        }

    override var placementId: String? = null
        set(value) {
            field = value
        }

    override var adDelegate: RTBDSPRewardedVideoDelegate? = null
        set(value) {
            field = value
        }

    override var signalsDelegate: RTBDSPDelegate? = null
        set(value) {
            field = value
        }

    /**
     * Passed as the bidder name with every adDelegate callback.
     */
    override var bidderName: String = "meta"

    /**
     * Null until renderCreative runs, so show returns false before then.
     */
    private var rewardedVideo: RewardedVideoAd? = null
    /**
     * Kept from renderCreative so the listener can read the click and impression URLs later.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    override var activity: Activity? = null

    override fun loadSignals() {
        // The token is requested before the activity check, with activity passed as it is.
        val bidderToken: String? = BidderTokenProvider.getBidderToken(activity)
        val metaBiddingOptions: MetaBiddingOptions? =
            AdNetworkConfigurationsHelper.getAdNetworkOptions()?.metaBiddingOptions

        // If any of the four values is null, the else branch runs and signalsDelegate gets
        // didFailToCollectSignals.
        if (bidderToken != null && metaBiddingOptions != null && appId != null && placementId != null) {
            // A missing activity returns without calling either signalsDelegate method, so the
            // caller gets no callback at all.
            activity ?: run {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Missing activity"))
                }
                return
            }

            val signals = HashMap<String, String>()

            // The non-null asserts rely on the check above having just seen both properties
            // non-null.
            signals[MetaBiddingHelper.Constants.PLACEMENT_ID.value] = placementId!!
            signals[MetaBiddingHelper.Constants.APP_ID.value] = appId!!
            signals[MetaBiddingHelper.Constants.TOKEN.value] = bidderToken
            signals[MetaBiddingHelper.Constants.PLATFORM_ID.value] = metaBiddingOptions.platformId
            signals[MetaBiddingHelper.Constants.VERSION.value] = MetaBiddingHelper.version
            // Test mode is always sent as "0".
            signals[MetaBiddingHelper.Constants.TEST_MODE.value] = "0"

            signalsDelegate?.didCollectSignals(this, signals)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Failed to load signals: bidder token is empty")
                )
            }
            signalsDelegate?.didFailToCollectSignals(
                this,
                "Failed to load signals: bidder token is empty"
            )
        }
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        // Both guards return without telling adDelegate, so a missing activity or placement id
        // produces no load or failure callback.
        activity ?: run {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Missing activity"))
            }
            return
        }
        placementId ?: run {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Missing placement id"))
            }
            return
        }

        // Stored before loading, so callbacks fired by this load can read the URLs.
        this@MetaBiddingRewardedVideo.extraInfo = extraInfo

        // Initializes the Meta SDK on first render if it has not been initialized yet.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }

        val rewardedVideoAd = RewardedVideoAd(activity, placementId)

        // withBid loads the ad for this bid payload, and each render gets its own new listener.
        val loadAdConfig = rewardedVideoAd.buildLoadAdConfig()
            .withAdListener(createListener())
            .withBid(creative)
            .build()
        rewardedVideoAd.loadAd(loadAdConfig)

        // Stored only after loadAd is called, so show and unload reach the most recently rendered
        // ad.
        rewardedVideo = rewardedVideoAd
    }

    /**
     * Pause and resume are no-ops for this adapter.
     */
    override fun pause() = Unit

    override fun resume(activity: Activity) = Unit

    /**
     * Returns true whenever an ad object exists, even if its show() returns false; only a
     * successful show sends dspAdViewDidPauseForAd.
     */
    override fun show(activity: Activity): Boolean {
        rewardedVideo?.let {
            val didSucceed: Boolean = it.show()
            if (didSucceed) {
                adDelegate?.dspAdViewDidPauseForAd(this, bidderName)
            }
            return true
        }
        return false
    }

    override fun unload() {
        // The reference is not cleared, so a later show still calls show on the destroyed ad.
        rewardedVideo?.destroy()
    }

    private fun createListener() = object : RewardedVideoAdListener {
        override fun onError(ad: Ad, error: AdError) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "failed to loadad with error: ${error.errorMessage}")
                )
            }
            // Meta's error message is forwarded unchanged as the failure reason.
            adDelegate?.dspAdViewDidFailToReceiveAd(this@MetaBiddingRewardedVideo, error.errorMessage, bidderName)
        }

        override fun onAdLoaded(ad: Ad) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "ad loaded: $ad"))
            }
            adDelegate?.dspAdViewDidReceiveAd(this@MetaBiddingRewardedVideo, bidderName)
        }

        override fun onAdClicked(ad: Ad) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Click on an ad"))
            }
            // A GetRequest is built for the click URL, if one exists, before the click is
            // reported.
            extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
            adDelegate?.dspAdViewDidRecordClick(this@MetaBiddingRewardedVideo, bidderName)
        }

        override fun onLoggingImpression(ad: Ad) {
            // Impressions only lead to a GetRequest for the impression URL; adDelegate is not
            // called.
            extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
        }

        override fun onRewardedVideoCompleted() {
            // Video completion is what grants the reward.
            adDelegate?.dspAdViewDidReceiveReward(this@MetaBiddingRewardedVideo, bidderName)
        }

        override fun onRewardedVideoClosed() {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingRewardedVideo::class.java, "Did close ad"))
            }
            // Closing reports a resume, which pairs with the pause sent from show.
            adDelegate?.dspAdViewDidResumeAfterAd(this@MetaBiddingRewardedVideo, bidderName)
        }
    }
}
