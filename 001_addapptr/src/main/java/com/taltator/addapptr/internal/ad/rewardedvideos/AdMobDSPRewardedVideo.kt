/*
 * Connects a real-time bidding SDK to Google Mobile Ads rewarded video in two phases. First,
 * loadSignals builds a hybrid-tagged AdRequest and generates QueryInfo, then passes the query, ad
 * unit, request id, version and hybrid flag to signalsDelegate as bidding parameters. After a bid
 * wins, renderCreative loads a RewardedAd from the returned ad string. The load callback stores
 * the ad and attaches full-screen callbacks that relay pause, resume, click and reward events to
 * adDelegate and build tracking requests. show works only after a load succeeds, and unload clears
 * the ad and its tracking info.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.taltator.addapptr.internal.ad.banners.AdMobDSPBanner
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPRewardedVideoDelegate
import com.rtb.sdk.protocols.RTBDSPRewardedVideoProtocol

internal class AdMobDSPRewardedVideo : RTBDSPRewardedVideoProtocol, AdMobDSPHelper.AdMobDSPAdapterInterface {

    /**
     * Must be set before loadSignals, which sends it both in the request extras and in the
     * collected parameters.
     */
    override var requestId: String? = null

    override var adID: String? = null

    override var activity: Activity? = null

    override var adDelegate: RTBDSPRewardedVideoDelegate? = null

    override var signalsDelegate: RTBDSPDelegate? = null

    /**
     *  Method called for collecting bidding signals.
     */
    override fun loadSignals() {
        // The fields are mutable vars, so each is copied to a local before its null check and use;
        // if any of the three is null, the call only logs and no delegate is told.
        val adID = adID
        if (adID == null) {
            Logger.d(this, "Missing adID")
            return
        }

        val requestId = requestId
        if (requestId == null) {
            Logger.d(this, "Missing requestId")
            return
        }

        val localActivity = activity
        if (localActivity == null) {
            Logger.d(this, "Missing activity")
            return
        }

        // The extras bundle is attached for AdMobAdapter so the generated query carries the
        // placement request id and the hybrid markers.
        val requestBuilder = AdRequest.Builder().setRequestAgent("gravite")
        val extrasBundle = Bundle()
        extrasBundle.putString("placement_req_id", requestId)
        extrasBundle.putString("query_info_type", "requester_type_2")
        extrasBundle.putBoolean("is_hybrid_setup", true)

        requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extrasBundle)

        // Called asynchronously by QueryInfo.generate; exactly one of the two methods reports to
        // signalsDelegate.
        val queryInfoCallback = object : QueryInfoGenerationCallback() {
            override fun onFailure(errorDescription: String) {
                Logger.e(this, "Failed to get signals with error: $errorDescription")
                signalsDelegate?.didFailToCollectSignals(this@AdMobDSPRewardedVideo, errorDescription)
            }

            override fun onSuccess(queryInfo: QueryInfo) {
                Logger.d(this, "Got signals: $queryInfo")
                // ID_HYBRID is always "1", matching the is_hybrid_setup extra above.
                val params = hashMapOf(
                    AdMobDSPHelper.Constants.SIGNAL.value to queryInfo.query,
                    AdMobDSPHelper.Constants.AD_ID.value to this@AdMobDSPRewardedVideo.adID!!,
                    AdMobDSPHelper.Constants.ID_HYBRID.value to "1",
                    AdMobDSPHelper.Constants.VERSION.value to AdMobDSPHelper.getVersion(),
                    AdMobDSPHelper.Constants.REQUEST_ID.value to this@AdMobDSPRewardedVideo.requestId!!
                )
                signalsDelegate?.didCollectSignals(this@AdMobDSPRewardedVideo, params)
            }
        }

        localActivity.let {
            // AdFormat.REWARDED must match the RewardedAd that renderCreative loads later.
            QueryInfo.generate(it, AdFormat.REWARDED, requestBuilder.build(), adID, queryInfoCallback)
        }
    }

    /**
     * Stays null until onAdLoaded runs and again after unload; show checks it.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Kept from renderCreative so the impression and click callbacks can reach its tracking URLs.
     */
    private var extraInfo: RTBBidderExtraInfo? = null

    override var bidderName: String = "Admob"

    /**
     * Only adID and activity are required here; creative is the winning bid's ad string, passed as
     * setAdString.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        val localActivity = activity
        val adID = adID
        if (adID == null) {
            Logger.d(this@AdMobDSPRewardedVideo, "Missing adID")
            return
        }

        if (localActivity == null) {
            Logger.d(this@AdMobDSPRewardedVideo, "Missing activity")
            return
        }

        Logger.d(this@AdMobDSPRewardedVideo, "Will request ad with adString: $creative")
        // Stored before the load starts so the callbacks attached later can read it.
        this.extraInfo = extraInfo
        val requestBuilder = AdRequest.Builder().setAdString(creative)
        // The load is posted to the UI thread and uses the application context rather than the
        // activity itself.
        localActivity.runOnUiThread {
            RewardedAd.load(
                localActivity.applicationContext,
                adID,
                requestBuilder.build(),
                createAdLoadCallback()
            )
        }
    }

    private fun createAdLoadCallback(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            /**
             * On failure the delegate gets the SDK message plus bidderName, and rewardedAd keeps
             * its previous value.
             */
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                Logger.d(this, "failed to load ad with error: ${adError.message}")
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@AdMobDSPRewardedVideo,
                    adError.message,
                    bidderName
                )
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                super.onAdLoaded(rewardedAd)
                // The ad is stored and its callback attached before the delegate is notified, so
                // the delegate can call show at once.
                this@AdMobDSPRewardedVideo.rewardedAd = rewardedAd
                rewardedAd.fullScreenContentCallback = createFullScreenContentCallback()
                Logger.d(this, "ad loaded $rewardedAd")
                adDelegate?.dspAdViewDidReceiveAd(this@AdMobDSPRewardedVideo, bidderName)
            }
        }
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            /**
             * Closing the full-screen ad is reported as resume, pairing with the pause sent when
             * it opens.
             */
            override fun onAdDismissedFullScreenContent() {
                Logger.d(AdMobDSPBanner::class.java, "Did close ad")
                this@AdMobDSPRewardedVideo.adDelegate?.dspAdViewDidResumeAfterAd(
                    this@AdMobDSPRewardedVideo,
                    this@AdMobDSPRewardedVideo.bidderName
                )
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            }

            override fun onAdImpression() {
                // Builds a GetRequest for the impression URL only when extraInfo has one.
                val impressURL = extraInfo?.impressionUrl
                impressURL?.let { url ->
                    GetRequest(url, null, null)
                }
            }

            override fun onAdShowedFullScreenContent() {
                Logger.d(AdMobDSPBanner::class.java, "Will open ad")
                this@AdMobDSPRewardedVideo.adDelegate?.dspAdViewDidPauseForAd(
                    this@AdMobDSPRewardedVideo,
                    this@AdMobDSPRewardedVideo.bidderName
                )
            }

            /**
             * The click URL request is built before the delegate is told about the click.
             */
            override fun onAdClicked() {
                Logger.d(AdMobDSPBanner::class.java, "Click on an ad")
                val clickUrl = extraInfo?.clickUrl
                clickUrl?.let { url ->
                    GetRequest(url, null, null)
                }
                this@AdMobDSPRewardedVideo.adDelegate?.dspAdViewDidRecordClick(
                    this@AdMobDSPRewardedVideo, this@AdMobDSPRewardedVideo.bidderName
                )
            }

        }
    }

    /**
     * Returns false without showing anything when no ad is loaded; a new reward listener is made
     * for each show.
     */
    override fun show(activity: Activity): Boolean {
        if (rewardedAd == null) {
            return false
        }
        rewardedAd?.let {
            it.show(activity, createOnUserEarnedRewardListener())
        }
        return true
    }

    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        // Reports the reward for any amount or type the SDK gives.
        return OnUserEarnedRewardListener {
            adDelegate?.dspAdViewDidReceiveReward(this@AdMobDSPRewardedVideo, bidderName)
        }
    }

    /**
     * Detaching the callback keeps later SDK events for this ad from reaching the delegate; after
     * this, show returns false until renderCreative loads again.
     */
    override fun unload() {
        rewardedAd?.let {
            it.fullScreenContentCallback = null
        }
        extraInfo = null
        rewardedAd = null
    }

    /**
     * Pause and resume do nothing here; the delegate's pause and resume signals come from the
     * full-screen callbacks.
     */
    override fun pause() {

    }

    override fun resume(activity: Activity) {

    }

}
