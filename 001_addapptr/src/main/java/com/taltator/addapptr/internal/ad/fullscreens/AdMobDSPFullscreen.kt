/*
 * Connects a real-time bidding SDK's interstitial protocol to Google Mobile Ads. The caller sets
 * adID, requestId, activity and the delegates. loadSignals then builds an AdRequest carrying AdMob
 * network extras, generates QueryInfo from it, and hands the query string and identifiers to
 * signalsDelegate. After a bid, renderCreative loads an InterstitialAd from the creative on the UI
 * thread; when that load succeeds, the ad is stored, full-screen callbacks are attached and
 * adDelegate is told. show displays the stored ad, its callbacks fire tracking requests from
 * extraInfo and forward open, close and click events, and unload detaches and clears everything.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import com.taltator.addapptr.internal.ad.banners.AdMobDSPBanner
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol

class AdMobDSPFullscreen() : RTBDSPInterstitialProtocol {
    
    override var adID: String? = null
    override var activity: Activity? = null
    override var requestId: String? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adDelegate: RTBDSPInterstitialDelegate? = null
    override var bidderName: String = "Admob"
    /**
     * Holds the winning bid's tracking URLs. renderCreative sets it before loading, the
     * full-screen callbacks read it for click and impression requests, and unload clears it.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    /**
     * Stays null until onAdLoaded stores a loaded ad and goes back to null after unload; show
     * reports whether one is present.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Copies the properties into locals so the null checks smart-cast. If any value is missing,
     * the method logs and returns, and neither signalsDelegate callback fires, so the caller gets
     * no answer at all.
     */
    override fun loadSignals() {
        val adID = adID
        val requestId = requestId
        val activity = activity

        if (adID == null) {
            logIfLoggable(Log.DEBUG, AdMobDSPFullscreen::class.java, "Missing adID")
            return
        }

        if (requestId == null) {
            logIfLoggable(Log.DEBUG, AdMobDSPFullscreen::class.java, "Missing requestId")
            return
        }

        if (activity == null) {
            logIfLoggable(Log.DEBUG, AdMobDSPFullscreen::class.java, "Missing activity")
            return
        }

        val adRequestBuilder = AdRequest.Builder()
        adRequestBuilder.setRequestAgent("gravite")
        val extrasBundle = Bundle()
        // The request id travels in the AdMob adapter extras so the generated query can be tied to
        // this placement request.
        extrasBundle.putString("placement_req_id", requestId.toString())
        extrasBundle.putString("query_info_type", "requester_type_2")
        extrasBundle.putBoolean("is_hybrid_setup", true)
        adRequestBuilder.addNetworkExtrasBundle(
            AdMobAdapter::class.java,
            extrasBundle
        )
        
        if(activity != null) {
            // QueryInfo generation is asynchronous; its result arrives only through the callback
            // object below, on whichever thread the Ads SDK uses.
            QueryInfo.generate(
                activity,
                AdFormat.INTERSTITIAL,
                adRequestBuilder.build(),
                adID,
                object : QueryInfoGenerationCallback() {
                    override fun onSuccess(queryInfo: QueryInfo) {
                        logIfLoggable(Log.DEBUG, AdMobDSPFullscreen::class.java, "Got signals: $queryInfo")
                        val signals: MutableMap<String, String> = HashMap()
                        // The signals map sent to the bidder pairs the encoded query with the ad
                        // unit, hybrid flag, SDK version and request id, keyed by the helper's
                        // constant names.
                        signals[AdMobDSPHelper.Constants.SIGNAL.value] = queryInfo.query
                        signals[AdMobDSPHelper.Constants.AD_ID.value] = this@AdMobDSPFullscreen.adID!!
                        // Marks the signals as hybrid, in line with the is_hybrid_setup extra
                        // placed on the request above.
                        signals[AdMobDSPHelper.Constants.ID_HYBRID.value] = "1"
                        signals[AdMobDSPHelper.Constants.VERSION.value] = AdMobDSPHelper.getVersion()
                        signals[AdMobDSPHelper.Constants.REQUEST_ID.value] = this@AdMobDSPFullscreen.requestId!!
                        signalsDelegate?.didCollectSignals(
                            this@AdMobDSPFullscreen, signals
                        )
                    }

                    override fun onFailure(error: String) {
                        logIfLoggable(
                            Log.ERROR,
                            AdMobDSPFullscreen::class.java,
                            "Failed to get signals with error: $error"
                        )
                        // Only the error text is forwarded; no signals map is produced for a
                        // failed generation.
                        signalsDelegate?.didFailToCollectSignals(
                            this@AdMobDSPFullscreen,
                            error
                        )
                    }
                }
            )
        }
    }
    
    /**
     * Loads the ad that won the auction. The creative string from the bid becomes the request's ad
     * string, so no network extras are added here. Returns after logging if adID or activity is
     * missing, and in that case no adDelegate callback fires.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        val activity = activity
        val adID = adID

        if (adID == null) {
            logIfLoggable(Log.DEBUG, AdMobDSPFullscreen::class.java, "Missing adID")
            return
        }

        if (activity == null) {
            logIfLoggable(Log.DEBUG, AdMobDSPFullscreen::class.java, "Missing activity")
            return
        }

        logIfLoggable(
            Log.DEBUG,
            AdMobDSPFullscreen::class.java,
            "Will request ad with adString: $creative"
        )

        // Stored before loading so that it is already in place when impression or click callbacks
        // arrive for this ad.
        this.extraInfo = extraInfo
        val request = AdRequest.Builder()
            .setAdString(creative)
        // The Mobile Ads SDK expects ad loading on the main thread, so the load is posted there
        // even when renderCreative is called from a background thread.
        activity.runOnUiThread {
            InterstitialAd.load(
                activity.applicationContext,
                adID,
                request.build(),
                createInterstitialAdLoadCallback()
            )
        }
    }

    override fun pause() {
        logIfLoggable(Log.VERBOSE, AdMobDSPBanner::class.java, "Pausing ad")
    }

    override fun resume(activity: Activity) {
        logIfLoggable(
            Log.VERBOSE,
            AdMobDSPBanner::class.java,
            "Resuming ad with: $activity"
        )
    }

    /**
     * Returns true as soon as a loaded ad exists, before any show outcome is known; the ad stays
     * stored, so a later call would try to show it again.
     */
    override fun show(activity: Activity): Boolean {
        if (interstitialAd != null) {
            interstitialAd?.show(activity)
            return true
        }
        return false
    }

    override fun unload() {
        // Detaching the callback first stops a lingering ad from sending further events to the
        // delegates after unload.
        interstitialAd?.fullScreenContentCallback = null
        extraInfo = null
        interstitialAd = null
    }

    /**
     * A new callback is built for each load, so each load reports its result to the delegate
     * separately.
     */
    private fun createInterstitialAdLoadCallback(): InterstitialAdLoadCallback {
        return object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                super.onAdLoaded(interstitialAd)
                // The ad is stored and wired up before the delegate is notified, so a show call
                // made from dspAdViewDidReceiveAd already finds it.
                this@AdMobDSPFullscreen.interstitialAd = interstitialAd
                this@AdMobDSPFullscreen.interstitialAd?.fullScreenContentCallback =
                    createFullScreenContentCallback()
                logIfLoggable(
                    Log.DEBUG,
                    AdMobDSPFullscreen::class.java,
                    "ad loaded $interstitialAd"
                )
                adDelegate?.dspAdViewDidReceiveAd(
                    this@AdMobDSPFullscreen,
                    bidderName
                )
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                logIfLoggable(
                    Log.DEBUG,
                    AdMobDSPBanner::class.java,
                    "failed to load ad with error: ${loadAdError.message}"
                )
                // Passes only the error message on, with bidderName. interstitialAd is left as it
                // was, so it may still hold an ad loaded earlier.
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@AdMobDSPFullscreen,
                    loadAdError.message,
                    bidderName
                )
            }
        }
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdClicked() {
                logIfLoggable(Log.DEBUG, AdMobDSPBanner::class.java, "Click on an ad")
                // A GET request is built for the bid's click URL, if there is one, before the
                // delegate is told about the click.
                extraInfo?.clickUrl?.let { url ->
                    GetRequest(url, null, null)
                }
                adDelegate?.dspAdViewDidRecordClick(this@AdMobDSPFullscreen, bidderName)
            }

            override fun onAdDismissedFullScreenContent() {
                logIfLoggable(Log.DEBUG, AdMobDSPBanner::class.java, "Did close ad")
                // Closing the full-screen ad is reported as resuming, the counterpart of the pause
                // sent when it opens.
                adDelegate?.dspAdViewDidResumeAfterAd(this@AdMobDSPFullscreen, bidderName)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {}

            /**
             * Impressions only trigger the tracking request; the delegate is not told about them.
             */
            override fun onAdImpression() {
                extraInfo?.impressionUrl?.let { url ->
                    GetRequest(url, null, null)
                }
            }

            override fun onAdShowedFullScreenContent() {
                logIfLoggable(Log.DEBUG, AdMobDSPBanner::class.java, "Will open ad")
                // Opening the ad is reported to the delegate as a pause, the counterpart of the
                // resume sent on dismissal.
                adDelegate?.dspAdViewDidPauseForAd(this@AdMobDSPFullscreen, bidderName)
            }
        }
    }

    // Writes the message only when the given log level is enabled.
    private fun logIfLoggable(level: Int, context: Any, message: String) {
        if (Logger.isLoggable(level)) {
            Logger.log(level, Logger.formatMessage(context, message))
        }
    }
}
