/*
 * Adapts an Audience Network bidding banner to the RTB banner protocol. The host first sets appId,
 * placementId, activity and the delegates. It then calls loadSignals, which hands a map of bid
 * signals to signalsDelegate. After setBannerSize, renderCreative builds an AdView from the
 * winning bid string and loads it. The attached listener reports load, failure and clicks to
 * adDelegate and uses the click and impression URLs saved from extraInfo, while unload destroys
 * the view and clears that stored info.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Size
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPBannerDelegate
import com.rtb.sdk.protocols.RTBDSPBannerProtocol

class MetaBiddingBanner : RTBDSPBannerProtocol, MetaBiddingHelper.MetaBiddingAdapterInterface {

    // region RTBDSPBannerProtocol
    override var appId: String? = null
    override var placementId: String? = null
    override var activity: Activity? = null
    override var adDelegate: RTBDSPBannerDelegate? = null
    override var bidderName: String = "meta"
    override var signalsDelegate: RTBDSPDelegate? = null
    /**
     * Saved by renderCreative so the listener can reach its click and impression URLs; unload sets
     * it back to null.
     */
    private var extraInfo: RTBBidderExtraInfo? = null

    override fun getBannerView(): View? = adView
    // endregion RTBDSPBannerProtocol

    override fun loadSignals() {
        val bidderToken = BidderTokenProvider.getBidderToken(activity)
        val options = AdNetworkConfigurationsHelper.getAdNetworkOptions()?.metaBiddingOptions
        // If any of these four is null, a failure goes to signalsDelegate. Activity is checked
        // only after this, and a null activity returns without calling any delegate method.
        if (bidderToken == null || options == null || appId == null || placementId == null) {
            Logger.e(MetaBiddingBanner::class.java) { "Failed to load signals: bidder token is empty" }
            signalsDelegate?.didFailToCollectSignals(
                this,
                "Failed to load signals: bidder token is empty"
            )
        } else {
            if (activity == null) {
                Logger.d(MetaBiddingBanner::class.java) { "Missing activity" }
                return
            }
            // The !! operators are covered by the null check above; TEST_MODE is always sent as
            // "0".
            val collectedSignals = hashMapOf<String, Any>(
                MetaBiddingHelper.Constants.PLACEMENT_ID.value to placementId!!,
                MetaBiddingHelper.Constants.APP_ID.value to appId!!,
                MetaBiddingHelper.Constants.TOKEN.value to bidderToken,
                MetaBiddingHelper.Constants.PLATFORM_ID.value to options.platformId,
                MetaBiddingHelper.Constants.VERSION.value to MetaBiddingHelper.version,
                MetaBiddingHelper.Constants.TEST_MODE.value to "0"
            )
            signalsDelegate?.didCollectSignals(this, collectedSignals)
        }
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        if (activity == null) {
            Logger.d(MetaBiddingBanner::class.java) { "Missing activity" }
            return
        }

        if (placementId == null) {
            Logger.d(MetaBiddingBanner::class.java) { "Missing placement id" }
            return
        }

        // size is set only by setBannerSize, so that call must come before renderCreative or
        // nothing renders.
        if (size == null) {
            Logger.d(MetaBiddingBanner::class.java) { "Missing adSize" }
            return
        }

        this.extraInfo = extraInfo

        // Initializes the SDK on first render if it has not been initialized yet.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }

        // Assigning here does not destroy an earlier adView; only unload does that. The load
        // result arrives later through the listener.
        adView = getBannerSize()?.let {
            AdView(activity, placementId, it).apply {
                loadAd(
                    buildLoadAdConfig()
                        .withAdListener(createListener())
                        .withBid(creative)
                        .build()
                )
            }
        }
    }

    /**
     * pause and resume only log; they make no SDK call.
     */
    override fun pause() {
        Logger.v(MetaBiddingBanner::class.java) { "Pausing ad" }
    }

    override fun resume(activity: Activity) {
        Logger.v(MetaBiddingBanner::class.java) { "Resume ad with: $activity" }
    }

    override fun setBannerSize(size: Size) {
        this.size = size
    }

    override fun unload() {
        adView?.destroy()
        extraInfo = null
        adView = null
    }

    // region Private
    private var size: Size? = null
    private var adView: AdView? = null

    /**
     * Maps the requested size to an SDK size. Both 320x53 and 320x50 give BANNER_320_50, and
     * 728x90 and 300x250 map to fixed sizes. Any other size, for example 468x60, becomes a custom
     * AdSize(468, 60).
     */
    private fun getBannerSize(): AdSize? {
        return when {
            size == Size(320, 53) || size == Size(320, 50) ->
                AdSize.BANNER_320_50
            size == Size(728, 90) ->
                AdSize.BANNER_HEIGHT_90
            size == Size(300, 250) ->
                AdSize.RECTANGLE_HEIGHT_250

            // This branch is reached only when no size is set, which is why the else branch below
            // can use !!.
            size == null -> null
            else -> {
                AdSize(size!!.width, size!!.height)
            }
        }
    }

    private fun createListener(): AdListener {
        return object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                Logger.v(MetaBiddingBanner::class.java) { "failed to loadad with error: ${adError.errorMessage}" }
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@MetaBiddingBanner,
                    adError.errorMessage,
                    bidderName
                )
            }

            override fun onAdLoaded(ad: Ad) {
                Logger.v(MetaBiddingBanner::class.java) { "ad loaded: $ad" }
                adDelegate?.dspAdViewDidReceiveAd(this@MetaBiddingBanner, bidderName)
            }

            override fun onAdClicked(ad: Ad) {
                Logger.d(MetaBiddingBanner::class.java) { "Click on an ad" }
                // Builds a GetRequest for the click URL only when extraInfo carries one, before
                // the delegate is told.
                extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
                // The delegate hears about the pause before the click is recorded.
                adDelegate?.dspAdViewDidPauseForAd(this@MetaBiddingBanner, bidderName)
                adDelegate?.dspAdViewDidRecordClick(this@MetaBiddingBanner, bidderName)
            }

            override fun onLoggingImpression(ad: Ad) {
                // The impression is tracked only through the saved URL; adDelegate gets no call
                // here.
                extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
            }
        }
    }
    // endregion Private
}
