/*
 * Loads a Smart AdServer banner either directly from a placement or, under an RTA rule, through a
 * header-bidding request whose winning response then fills the view. loadInternal gets site, page
 * and format ids plus targeting from SmartAdServerHelper, creates the SASBannerView with its
 * listener and starts one of the two load paths. The bidding callback records a price, and the
 * banner callback computes a pixel custom size for MultipleSizes requests. Both callbacks notify
 * the BannerAd listener. getPrice, getCustomSize and getBannerView read this callback-set state,
 * and unloadInternal destroys and clears the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.content.res.Configuration
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Utils
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse
import com.smartadserver.android.library.headerbidding.SASBiddingFormatType
import com.smartadserver.android.library.headerbidding.SASBiddingManager
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.ui.SASBannerView
import kotlin.math.roundToInt

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SmartAdServerBanner : BannerAd() {

    /**
     * Set only in onBannerAdLoaded while usesMultipleSizes is true, so it stays null for fixed
     * sizes.
     */
    private var customSize: CustomSize? = null
    private var sasBannerView: SASBannerView? = null
    /**
     * Set in loadInternal for MultipleSizes; nothing in this class sets it back to false.
     */
    private var usesMultipleSizes = false
    /**
     * Set only on the bidding path, so direct loads leave it null.
     */
    private var price: Ad.Price? = null

    override fun getCustomSize(): CustomSize? {
        return customSize
    }

    override fun getBannerView(): SASBannerView? {
        return sasBannerView
    }

    override fun getPrice(): Ad.Price? {
        return price
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
    ): Boolean {
        // On success the value carries siteId, pageId, formatId, target and the supply chain
        // object used for the placement.
        val smartAdServerArgumentsResult = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(activity, adId, targetingInformation, supplyChainData)
        if (smartAdServerArgumentsResult is ActionResult.Error) {
            notifyListenerThatAdFailedToLoad(smartAdServerArgumentsResult.message)
            return false
        }
        // Non-error, non-success results return false silently; the smart cast then exposes value.
        if (smartAdServerArgumentsResult !is ActionResult.Success) return false

        if (size == BannerSize.MultipleSizes) {
            usesMultipleSizes = true
        }

        val adPlacement = SASAdPlacement(
            smartAdServerArgumentsResult.value.siteId,
            smartAdServerArgumentsResult.value.pageId,
            smartAdServerArgumentsResult.value.formatId,
            smartAdServerArgumentsResult.value.target,
            smartAdServerArgumentsResult.value.supplyChainObject,
        )

        // The listener is attached before either load path starts, so the banner callbacks are in
        // place when loading finishes.
        sasBannerView = SASBannerView(activity).apply {
            setBannerListener(createListener())
        }
        // The bidding manager requests a USD bid, and its listener loads the view with the
        // response; otherwise the placement loads the view directly.
        if (config.isRtaRule()) {
            SASBiddingManager(activity, adPlacement, SASBiddingFormatType.BANNER, "USD", createSasBiddingManagerListener()).load()
        } else {
            sasBannerView?.loadAd(adPlacement)
        }

        return true
    }

    private fun createSasBiddingManagerListener() = object : SASBiddingManager.SASBiddingManagerListener {
        override fun onBiddingManagerAdLoaded(sasBiddingAdResponse: SASBiddingAdResponse) {
            // Only "USD" and "EUR" map to known currencies; any other code is stored as UNKNOWN
            // along with the CPM.
            price = Ad.Price(sasBiddingAdResponse.biddingAdPrice.cpm, when (sasBiddingAdResponse.biddingAdPrice.currency) {
                "USD" -> PriceInfo.Currency.USD
                "EUR" -> PriceInfo.Currency.EUR
                else -> PriceInfo.Currency.UNKNOWN
            })
            sasBannerView?.loadAd(sasBiddingAdResponse)
        }

        // A bidding failure is reported here and the banner view is never asked to load.
        override fun onBiddingManagerAdFailedToLoad(e: java.lang.Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }
    }

    private fun createListener() = object : SASBannerView.BannerListener {
        override fun onBannerAdLoaded(bannerView: SASBannerView, adElement: SASAdElement) {
            if (usesMultipleSizes) {
                val activity = this@SmartAdServerBanner.activity
                var width: Int
                var height: Int
                // Portrait uses the portrait size; every other orientation tries the landscape
                // size first.
                when (activity.resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        width = adElement.portraitWidth
                        height = adElement.portraitHeight
                    }
                    else -> {
                        width = adElement.landscapeWidth
                        height = adElement.landscapeHeight
                        // fall back to the portrait size when no landscape size is given
                        if (width == 0 || height == 0) {
                            width = adElement.portraitWidth
                            height = adElement.portraitHeight
                        }
                    }
                }
                // Creative sizes are converted from dp to pixels before they are compared with the
                // screen width in pixels.
                var w = Utils.convertDpToPixel(activity, width)
                var h = Utils.convertDpToPixel(activity, height)
                val screenSizePx = Utils.screenSizePx(activity)
                // scale the creative down to the screen width, keeping its aspect ratio
                if (w > screenSizePx.x) {
                    val ratio = h.toDouble() / w
                    w = screenSizePx.x.toDouble().roundToInt()
                    h = (w * ratio).roundToInt()
                }
                // The size is stored before the load is reported, so it is already available when
                // the listener reacts.
                customSize = CustomSize(w, h, true)
            }
            notifyListenerThatAdWasLoaded()
        }

        override fun onBannerAdFailedToLoad(bannerView: SASBannerView, e: java.lang.Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }

        override fun onBannerAdVideoEvent(bannerView: SASBannerView, videoEventId: Int) {
            // ignore
        }

        override fun onBannerAdCollapsed(bannerView: SASBannerView) {
            // ignore
        }

        override fun onBannerAdClosed(bannerView: SASBannerView) {
            // ignore
        }

        override fun onBannerAdExpanded(bannerView: SASBannerView) {
            // ignore
        }

        override fun onBannerAdClicked(bannerView: SASBannerView) {
            // The pause notification is sent before the click is reported.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onBannerAdResized(bannerView: SASBannerView) {
            // ignore
        }
    }

    public override fun unloadInternal() {
        // Destroy BannerView
        sasBannerView?.onDestroy()
        // Clearing the reference makes getBannerView return null after unload.
        sasBannerView = null
    }
}
