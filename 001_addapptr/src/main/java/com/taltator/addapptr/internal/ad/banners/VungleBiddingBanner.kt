/*
 * Adapts a Vungle banner to the RTB bidding protocol. loadSignals hands bidding signal collection
 * to VungleHelper, and renderCreative later loads the winning creative string into a
 * VungleBannerView. setBannerSize must run before renderCreative, because the view's Vungle size
 * comes from the stored size. Events from the view's listener are forwarded to adDelegate, tagged
 * with bidderName. Click and impression URLs from the bid's extra info become GET requests. unload
 * clears the stored state and releases the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Size
import android.view.View
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPBannerDelegate
import com.rtb.sdk.protocols.RTBDSPBannerProtocol
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

internal class VungleBiddingBanner :
    RTBDSPBannerProtocol,
    VungleHelper.Bidding.VungleBiddingAdapterInterface {
    override var activity: Activity? = null
    override var adDelegate: RTBDSPBannerDelegate? = null
    override var parsedKey: VungleHelper.Bidding.ParsedKey? = null
    override var signalsDelegate: RTBDSPDelegate? = null

    /**
     * Sent with every adDelegate callback so the delegate can tell which bidder fired it.
     */
    override var bidderName = "vungle"
    private var extraInfo: RTBBidderExtraInfo? = null
    private var size: Size? = null
    private var vungleBannerView: VungleBannerView? = null

    override fun getBannerView(): View? {
        return vungleBannerView
    }

    override fun loadSignals() {
        // Passes this adapter along with the activity, parsed key and signals delegate, so
        // VungleHelper has everything it needs to collect signals.
        VungleHelper.Bidding.loadBiddingSignals(
            activity,
            parsedKey,
            signalsDelegate,
            this
        )
    }

    override fun pause() {
        // not applicable
    }

    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        val activity = activity
        val placementId = parsedKey?.placementReferenceId
        // Both values are checked before any view exists; if either is null, the call only logs at
        // debug level and returns.
        if (activity == null) {
            Logger.d(VungleBiddingBanner::class.java) { "Missing activity" }
            return
        }
        if (placementId == null) {
            Logger.d(VungleBiddingBanner::class.java) { "Missing placement id" }
            return
        }
        // android.util.Size compares width and height, so 320x53 and 320x50 both give BANNER. A
        // size such as 300x50, or a null size when setBannerSize was never called, reaches else,
        // logs an error and returns without creating a view.
        val adSize = when (size) {
            Size(320, 53) -> VungleAdSize.BANNER
            Size(320, 50) -> VungleAdSize.BANNER
            Size(728, 90) -> VungleAdSize.BANNER_LEADERBOARD
            Size(300, 250) -> VungleAdSize.MREC
            else -> {
                Logger.e(this) { "Wrong size passed for Vungle Bidding banner: $size" }
                return
            }
        }
        // Stored only after the size check passes, so the listener's click and impression URLs
        // belong to the creative being rendered.
        this.extraInfo = extraInfo
        val vungleBannerView = VungleBannerView(activity, placementId, adSize)
        vungleBannerView.setAdListener(createBannerAdListener())
        vungleBannerView.load(creative)
        // Stored after load has started; getBannerView returns this reference and stays null until
        // then.
        this@VungleBiddingBanner.vungleBannerView = vungleBannerView
    }

    override fun resume(activity: Activity) {
        // not applicable
    }

    override fun setBannerSize(size: Size) {
        this.size = size
    }

    override fun unload() {
        extraInfo = null
        parsedKey = null
        // finishAd runs before the listener is detached and the reference dropped, so the view
        // stops before it loses its link back to this adapter.
        vungleBannerView?.finishAd()
        vungleBannerView?.setAdListener(null)
        vungleBannerView = null
    }

    private fun createBannerAdListener(): BannerAdListener {
        return object : BannerAdListener {
            override fun onAdClicked(baseAd: BaseAd) {
                Logger.d(VungleBiddingBanner::class.java) { "Click on an ad" }
                // Builds a GetRequest for the bid's click URL when one exists. The delegate then
                // gets the pause notice before the click record.
                extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
                adDelegate?.dspAdViewDidPauseForAd(
                    this@VungleBiddingBanner,
                    bidderName
                )
                adDelegate?.dspAdViewDidRecordClick(
                    this@VungleBiddingBanner,
                    bidderName
                )
            }

            override fun onAdEnd(baseAd: BaseAd) {
                // not applicable
            }

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                Logger.v(VungleBiddingBanner::class.java) { "failed to loadad with error: " + adError.errorMessage }
                // The Vungle error message is passed to the delegate as the failure reason.
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@VungleBiddingBanner,
                    adError.errorMessage,
                    bidderName
                )
            }

            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                // not applicable
            }

            override fun onAdImpression(baseAd: BaseAd) {
                // Fires the bid's impression URL, if any, when Vungle reports an impression.
                extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {
                // ignore
            }

            override fun onAdLoaded(baseAd: BaseAd) {
                Logger.v(VungleBiddingBanner::class.java) { "ad loaded" }
                // Reported only from Vungle's load callback, not when renderCreative returns.
                adDelegate?.dspAdViewDidReceiveAd(
                    this@VungleBiddingBanner,
                    bidderName
                )
            }

            override fun onAdStart(baseAd: BaseAd) {
                // not applicable
            }
        }
    }
}
