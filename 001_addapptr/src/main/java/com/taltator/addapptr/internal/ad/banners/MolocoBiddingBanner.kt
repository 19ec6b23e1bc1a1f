/*
 * Wraps Moloco's bidding banner SDK in an RTB DSP banner protocol. The caller sets appId,
 * adUnitId, activity, the delegates and the banner size. loadSignals initializes the helper,
 * fetches a Moloco bid token and hands a signal map to signalsDelegate. renderCreative picks a
 * Moloco banner factory from the stored size; the creation callback then loads the bid response
 * into that banner and reports the result to adDelegate. While the banner is shown, its listener
 * sends GET requests to the click and impression URLs in extraInfo, and unload destroys the view
 * and clears that state.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.util.Size
import android.view.View

import com.taltator.addapptr.internal.ad.networkhelpers.MolocoBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoBidTokenListener
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPBannerDelegate
import com.rtb.sdk.protocols.RTBDSPBannerProtocol

/**
 * setBannerSize must be called before renderCreative; otherwise size is null, no factory is called
 * and adDelegate never hears back.
 */
class MolocoBiddingBanner : RTBDSPBannerProtocol, MolocoBiddingHelper.MolocoBiddingAdapterInterface {
    override var appId: String? = null
    override var adUnitId: String? = null
    override var activity: Activity? = null
    override var adDelegate: RTBDSPBannerDelegate? = null
    override var bidderName = "moloco"
    override var signalsDelegate: RTBDSPDelegate? = null
    /**
     * Set by renderCreative and read later by the show listener for the click and impression URLs;
     * unload clears it, so callbacks that arrive after unload send no requests.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    private var size: Size? = null
    /**
     * Stays null until a Moloco creation callback returns a banner, so getBannerView returns null
     * before that point.
     */
    private var adView: Banner? = null
    override fun getBannerView(): View? {
        return adView
    }

    override fun loadSignals() {
        // Copying to locals lets the null checks smart-cast, and it fixes the values that the
        // asynchronous callbacks below capture.
        val appID = appId
        val placementID = adUnitId
        val activity = activity
        // Each missing value returns with only a debug log, so neither didCollectSignals nor
        // didFailToCollectSignals is called.
        if (appID == null) {
            if (Logger.isLoggable(Log.DEBUG)) Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingBanner::class.java, "Missing appID"))
            return
        }
        if (placementID == null) {
            if (Logger.isLoggable(Log.DEBUG)) Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingBanner::class.java, "Missing placementID"))
            return
        }
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingBanner::class.java, "Missing activity"))
            return
        }
        MolocoBiddingHelper.initialize(activity, appID, object : MolocoBiddingHelper.InitializeListener {
            override fun onSucceeded() {
                // Consent status is updated after initialization succeeds and before the bid token
                // is requested.
                MolocoBiddingHelper.updateConsentStatus()
                Moloco.getBidToken(MediationInfo(""), activity, object : MolocoBidTokenListener {
                    // The error argument is not read, so the signals are sent with whatever
                    // bidToken arrives.
                    override fun onBidTokenResult(bidToken: String, error: MolocoAdError.ErrorType?) {
                        // The map holds three entries, keyed by the helper's constants: placement
                        // ID, bid token and app ID.
                        val signals: MutableMap<String, String> = HashMap()
                        signals[MolocoBiddingHelper.Constants.AD_ID.value] = placementID
                        signals[MolocoBiddingHelper.Constants.BID_TOKEN.value] = bidToken
                        signals[MolocoBiddingHelper.Constants.APP_KEY.value] = appID
                        signalsDelegate?.didCollectSignals(this@MolocoBiddingBanner, signals)
                    }
                })
            }

            override fun onFailed(message: String) {
                signalsDelegate?.didFailToCollectSignals(this@MolocoBiddingBanner, message)
            }
        })
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        // Only the ad unit ID is checked here; if it is missing, the method logs and returns
        // without notifying adDelegate.
        val adUnitId = adUnitId
        if (adUnitId == null) {
            if (Logger.isLoggable(Log.DEBUG)) Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingBanner::class.java, "Missing placementID"))
            return
        }
        // Stored before the banner is created so the show listener can reach the URLs once the ad
        // displays.
        this.extraInfo = extraInfo
        // Pick the Moloco ad format matching the requested size; other sizes are ignored
        when (size) {
            // For example, Size(320, 50) or Size(320, 53) creates a phone banner, Size(728, 90) a
            // tablet banner and Size(300, 250) an MREC.
            Size(320, 53), Size(320, 50) -> {
                val callback = createBannerCallback(creative)
                Moloco.createBanner(MediationInfo(""), adUnitId, null, callback)
            }

            Size(728, 90) -> {
                val callback = createBannerCallback(creative)
                Moloco.createBannerTablet(MediationInfo(""), adUnitId, null, callback)
            }

            Size(300, 250) -> {
                val callback = createBannerCallback(creative)
                Moloco.createMREC(MediationInfo(""), adUnitId, null, callback)
            }
        }
    }

    /**
     * Returns a closure that captures the creative as the bid response, so loading runs in two
     * stages: Moloco creates the banner, then the closure loads the response into it.
     */
    private fun createBannerCallback(bidResponse: String): (Banner?, MolocoAdError.AdCreateError?) -> Unit {
        return { loadedBanner: Banner?, createError: MolocoAdError.AdCreateError? ->
            if (loadedBanner == null) {
                if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(MolocoBiddingBanner::class.java, "failed to loaded with error: " + createError?.description))
                adDelegate?.dspAdViewDidFailToReceiveAd(this, createError?.description ?: "failed to loadad", bidderName)
            } else {
                // The banner is stored and given its show listener before load runs, so
                // getBannerView returns it even while loading is still in progress.
                adView = loadedBanner
                adView?.setAdShowListener(createBannerAdShowListener())

                adView?.load(bidResponse, object : AdLoad.Listener {
                    override fun onAdLoadFailed(p0: MolocoAdError) {
                        if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(MolocoBiddingBanner::class.java, "failed to loaded with error: " + p0.description))

                        // The failure text prefers the creation error's description and otherwise
                        // falls back to the load error's description.
                        adDelegate?.dspAdViewDidFailToReceiveAd(this@MolocoBiddingBanner, createError?.description ?: ("failed to loadad with error: " + p0.description), bidderName)
                    }

                    override fun onAdLoadSuccess(p0: MolocoAd) {
                        if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(MolocoBiddingBanner::class.java, "ad loaded: $p0"))
                        adDelegate?.dspAdViewDidReceiveAd(this@MolocoBiddingBanner, bidderName)
                    }

                })
            }
        };
    }

    private fun createBannerAdShowListener(): BannerAdShowListener {
        return object : BannerAdShowListener {
            override fun onAdClicked(p0: MolocoAd) {
                if (Logger.isLoggable(Log.DEBUG))
                    Logger.log(Log.DEBUG, Logger.formatMessage(MolocoBiddingBanner::class.java, "Click on an ad"))
                // The click URL is requested first, then the delegate is told about the pause and
                // after that about the click.
                extraInfo?.clickUrl?.let {
                    GetRequest(it, null, null) }
                adDelegate?.dspAdViewDidPauseForAd(this@MolocoBiddingBanner, bidderName)
                adDelegate?.dspAdViewDidRecordClick(this@MolocoBiddingBanner, bidderName)
            }

            override fun onAdHidden(p0: MolocoAd) {}

            /**
             * A show failure is reported through the same receive-failure callback used for load
             * errors.
             */
            override fun onAdShowFailed(p0: MolocoAdError) {
                if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(MolocoBiddingBanner::class.java, "failed to loaded with error: " + p0.description))
                adDelegate?.dspAdViewDidFailToReceiveAd(this@MolocoBiddingBanner, p0.description, bidderName)
            }

            override fun onAdShowSuccess(p0: MolocoAd) {
                // The impression URL is requested only when Moloco reports a successful show.
                extraInfo?.impressionUrl?.let {
                    GetRequest(it, null, null) }
            }

        }
    }

    override fun setBannerSize(size: Size) {
        this.size = size
    }

    /**
     * The banner is destroyed before the reference is dropped, and getBannerView returns null
     * afterwards.
     */
    override fun unload() {
        adView?.destroy()
        extraInfo = null
        adView = null
    }

    /**
     * pause and resume only log; the Moloco banner itself is not paused or resumed.
     */
    override fun pause() {
        if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(MolocoBiddingBanner::class.java, "Pausing ad"))

    }

    override fun resume(activity: Activity) {
        if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(MolocoBiddingBanner::class.java, "Resume ad with: $activity"))

    }
}
