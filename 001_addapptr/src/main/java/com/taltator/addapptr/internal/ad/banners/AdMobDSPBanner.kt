/*
 * Adapts AdMob banners to the RTB SDK's DSP banner protocol in two phases. In the first,
 * loadSignals asks AdMob for a banner query-info signal and passes it to signalsDelegate in a map
 * with the ad ID, a hybrid flag, the adapter version and the request id. In the second,
 * renderCreative loads the winning ad string into a new AdView sized from setBannerSize. The
 * AdView's listener forwards its events to adDelegate and sends the click and impression URLs from
 * extraInfo. Callers must set activity, adID and requestId before loadSignals, and call
 * setBannerSize before renderCreative.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.os.Bundle
import android.util.Size
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPBannerDelegate
import com.rtb.sdk.protocols.RTBDSPBannerProtocol

class AdMobDSPBanner: RTBDSPBannerProtocol {

    /**
     * Null until a successful renderCreative and again after unload, so getBannerView returns null
     * outside that window.
     */
    private var adView: AdView? = null

    override var activity: Activity? = null
    override var adDelegate: RTBDSPBannerDelegate? = null
    override var signalsDelegate: RTBDSPDelegate? = null
    override var requestId: String? = null
    /**
     * Passed along with every adDelegate callback from the listener.
     */
    override var bidderName: String = "Admob"

    override var adID: String? = null
    /**
     * Set only through setBannerSize; renderCreative stops early while it is null.
     */
    private var size: Size? = null
    /**
     * Kept from the last renderCreative that passed its checks, so later clicks and impressions
     * can use its URLs.
     */
    private var extraInfo: RTBBidderExtraInfo? = null

    override fun getBannerView(): View? {
        Logger.d(this::class.java, "Retrieving an ad for ad view: $adView")
        return adView
    }

    /**
     * If adID, requestId or activity is missing, this only logs and returns, and neither delegate
     * is called.
     */
    override fun loadSignals() {

        if (adID == null) {
            Logger.d(this::class.java, "Missing adID")
            return
        }

        if (requestId == null) {
            Logger.d(this::class.java, "Missing requestId")
            return
        }

        if (activity == null) {
            Logger.d(this::class.java, "Missing activity")
            return
        }

        val adRequestBuilder = AdRequest.Builder()
            .setRequestAgent("gravite")

        // These extras go only to the AdMob adapter and tag the query with the placement request
        // id as a hybrid setup.
        val bundle = Bundle().apply {
            putString("placement_req_id", requestId.toString())
            putString("query_info_type", "requester_type_2")
            putBoolean("is_hybrid_setup", true)
        }
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)

        // The callbacks read adID and requestId with !! when they fire, so both must stay non-null
        // until AdMob answers.
        activity?.let { activity ->
            QueryInfo.generate(
                activity,
                AdFormat.BANNER,
                adRequestBuilder.build(),
                adID!!,
                object : QueryInfoGenerationCallback() {
                    override fun onFailure(r: String) {
                        Logger.e(AdMobDSPBanner::class.java, "Failed to get signals with error: $r")
                        signalsDelegate?.didFailToCollectSignals(this@AdMobDSPBanner, r)
                    }

                    override fun onSuccess(queryInfo: QueryInfo) {
                        Logger.d(AdMobDSPBanner::class.java, "Got signals: $queryInfo")
                        // The map keys come from AdMobDSPHelper; ID_HYBRID is always "1".
                        signalsDelegate?.didCollectSignals(this@AdMobDSPBanner, hashMapOf<String, String>().apply {
                            this[AdMobDSPHelper.Constants.SIGNAL.value] = queryInfo.query
                            this[AdMobDSPHelper.Constants.AD_ID.value] = adID!!
                            this[AdMobDSPHelper.Constants.ID_HYBRID.value] = "1"
                            this[AdMobDSPHelper.Constants.VERSION.value] = AdMobDSPHelper.getVersion()
                            this[AdMobDSPHelper.Constants.REQUEST_ID.value] = requestId!!
                        })
                    }
                }
            )
        }
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {

        // Local copies let the null checks smart-cast and keep the values fixed for the rest of
        // the call.
        val activity = activity
        val adID = adID

        if (adID == null) {
            Logger.d(this::class.java, "Missing adID")
            return
        }

        if (size == null) {
            Logger.d(this::class.java, "Missing size")
            return
        }

        if (activity == null) {
            Logger.d(this::class.java, "Missing activity")
            return
        }

        // Only exact sizes map, so a banner set to 320x53 gets AdSize.BANNER, while 320x100 gets
        // null and the method returns here.
        val adSize = getBannerSize()

        if (adSize == null) {
            Logger.d(this::class.java, "Missing adSize")
            return
        }

        Logger.d(this::class.java, "Will request ad with adString: $creative")

        // Stored only after every check has passed, so an early return keeps the previous
        // extraInfo.
        this.extraInfo = extraInfo

        val requestBuilder = AdRequest.Builder()
            .setAdString(creative)

        // Each render builds a fresh AdView with the winning creative as its ad string.
        adView = AdView(activity).also {
            it.adUnitId = adID
            it.setAdSize(adSize)
            it.adListener = createAdListener()
        }

        // loadAd is posted to the UI thread and reads adView when it runs, so an unload before
        // then leaves nothing to load.
        activity.runOnUiThread {
            adView?.loadAd(requestBuilder.build())
        }
    }

    /**
     * Pause and resume only log and do not touch the AdView.
     */
    override fun pause() {
        Logger.v(this::class.java, "Pausing ad")
    }

    override fun resume(activity: Activity) {
        Logger.v(this::class.java, "Resuming ad with: $activity")
    }

    override fun setBannerSize(size: Size) {
        this.size = size
    }

    /**
     * Destroys the view and drops the creative's URLs, so getBannerView returns null afterwards.
     */
    override fun unload() {
        adView?.destroy()
        extraInfo = null
        adView = null
    }

    /**
     * The when compares Size values by width and height; any size not listed gives null.
     */
    private fun getBannerSize(): AdSize? {
        return when (size) {
            Size(320, 53), Size(320, 50) -> AdSize.BANNER
            Size(728, 90) -> AdSize.LEADERBOARD
            Size(300, 250) -> AdSize.MEDIUM_RECTANGLE
            Size(468, 60) -> AdSize.FULL_BANNER
            else -> null
        }
    }

    private fun createAdListener(): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                Logger.d(AdMobDSPBanner::class.java, "ad loaded $adView")
                adDelegate?.dspAdViewDidReceiveAd(this@AdMobDSPBanner, bidderName)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Logger.d(AdMobDSPBanner::class.java, "failed to load ad with error: ${adError.message}")
                val error = adError.message
                adDelegate?.dspAdViewDidFailToReceiveAd(this@AdMobDSPBanner, error, bidderName)
            }

            override fun onAdOpened() {
                Logger.d(AdMobDSPBanner::class.java, "Will open ad")
                adDelegate?.dspAdViewDidPauseForAd(this@AdMobDSPBanner, bidderName)
            }

            override fun onAdClosed() {
                Logger.d(AdMobDSPBanner::class.java, "Did close ad")
                adDelegate?.dspAdViewDidResumeAfterAd(this@AdMobDSPBanner, bidderName)
            }

            /**
             * Builds a GetRequest for the bidder's click URL, if there is one, before reporting
             * the click.
             */
            override fun onAdClicked() {
                Logger.d(AdMobDSPBanner::class.java, "Click on an ad")
                extraInfo?.clickUrl?.let { url ->
                    GetRequest(url, null, null)
                }
                adDelegate?.dspAdViewDidRecordClick(this@AdMobDSPBanner, bidderName)
            }

            /**
             * Impressions only build a GetRequest for the impression URL and call no delegate.
             */
            override fun onAdImpression() {
                extraInfo?.impressionUrl?.let { url ->
                    GetRequest(url, null, null)
                }
            }
        }
    }
}
