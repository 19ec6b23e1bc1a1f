/*
 * Adapts the Display.io SDK to the BannerAd contract. loadInternal initializes the SDK to get a
 * placement id. handleOnSuccess picks a placement kind from the requested size, and for
 * MultipleSizes from the config extra info. createAdRequest then starts an asynchronous request.
 * On success the request listener records price and ids, attaches an event listener, and binds the
 * container of whichever placement field is set into a new adView, which getBannerView returns. A
 * true return from loadInternal only means a request was started; the outcome arrives later
 * through the listener notifications.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

import androidx.annotation.RestrictTo

import com.brandio.ads.Controller
import com.brandio.ads.ads.Ad
import com.brandio.ads.ads.AdUnitType
import com.brandio.ads.containers.BannerContainer
import com.brandio.ads.containers.InlineContainer
import com.brandio.ads.containers.InterscrollerContainer
import com.brandio.ads.exceptions.DIOError
import com.brandio.ads.exceptions.DioSdkException
import com.brandio.ads.listeners.AdEventListener
import com.brandio.ads.listeners.AdRequestListener
import com.brandio.ads.placements.BannerPlacement
import com.brandio.ads.placements.InlinePlacement
import com.brandio.ads.placements.InterscrollerPlacement
import com.brandio.ads.placements.MediumRectanglePlacement
import com.brandio.ads.placements.Placement
import com.brandio.ads.request.AdRequestBuilder
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad.Price
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.DisplayIoHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class DisplayIOBanner : BannerAd() {

    var interscrollerPlacement: InterscrollerPlacement? = null
    var inlinePlacement: InlinePlacement? = null
    var bannerPlacement: BannerPlacement? = null
    var mediumRectanglePlacement: MediumRectanglePlacement? = null
    var loadedAd: Ad? = null
    private var creativeId: String? = null
    private var campaignId: String? = null
    private var customSize: CustomSize? = null
    var adView: ViewGroup? = null
    private var price: Price? = null

    override fun getAdditionalInfo(): String {
        return "bidder:$campaignId creativeId:$creativeId"
    }

    override fun getCustomSize(): CustomSize? {
        return customSize
    }

    override fun getBannerView(): View? {
        return adView
    }

    override fun getPrice(): Price? {
        return price
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
    ): Boolean {

        // An Error result reports the failure and returns false; a Success passes the extracted
        // placement id on to the size-specific setup.
        return when (val initializeResult = DisplayIoHelper.initializeAndExtractPlacementId(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(initializeResult.message)
                false
            }

            is ActionResult.Success -> {
                handleOnSuccess(size, initializeResult.value)
            }
        }
    }

    private fun handleOnSuccess(size: BannerSize, placementId: String): Boolean {
        // DioSdkException from the SDK placement lookups is caught here and turned into a load
        // failure, so it never escapes loadInternal.
        try {
            when (size) {
                BannerSize.MultipleSizes -> {
                    return setupMultiSizePlacement(placementId)
                }
                // All three fixed sizes go through getPlacement, and the kind of placement the SDK
                // returns decides between the banner and medium rectangle fields, not the size
                // requested.
                BannerSize.Banner320x53, BannerSize.Banner320x50, BannerSize.Banner300x250 -> {
                    return setupBanner(placementId)
                }
                else -> {
                    notifyListenerThatAdFailedToLoad("Unsupported size")
                    return false
                }
            }
        } catch (e: DioSdkException) {
            Logger.w(this, "Exception when getting Display.io placement: ${e.message}")
            notifyListenerThatAdFailedToLoad("Exception when getting Display.io placement: ${e.message}")
            return false
        }
    }

    private fun setupMultiSizePlacement(placementId: String): Boolean {
        // Extra info must be exactly "key=value". For example, "type=Inline" splits into ["type",
        // "Inline"] and matches the inline branch because the value compare ignores case, while
        // the key "type" must match exactly. "type=inline=x" gives three fields and null extra
        // info gives null, and both fall to the invalid branch.
        val fields: List<String>? = config.extraInfo?.split("=")

        if (fields?.size == 2 && fields[0] == "type" && fields[1].equals("interscroller", true)) {
            // The interscroller and inline placements are taken from the same placement id as
            // sub-placements, keyed by ad unit type.
            val placement = Controller.getInstance().getInlineSubPlacement(placementId, AdUnitType.INTERSCROLLER)
            if (placement is InterscrollerPlacement) {
                interscrollerPlacement = placement
                createAdRequest(placement)
                return true
            }
            notifyListenerThatAdFailedToLoad("Display.io return a non-interscroller placement")
            return false
        } else if (fields?.size == 2 && fields[0] == "type" && fields[1].equals("inline", true)) {
            val placement = Controller.getInstance().getInlineSubPlacement(placementId, AdUnitType.INLINE)
            if (placement is InlinePlacement) {
                inlinePlacement = placement
                createAdRequest(placement)
                return true
            }
            notifyListenerThatAdFailedToLoad("Display.io return a non-inline placement")
            return false
        } else {
            notifyListenerThatAdFailedToLoad("Invalid extra info: ($fields)")
            return false
        }
    }

    private fun setupBanner(placementId: String): Boolean {
        // The returned placement is smart-cast in the when below, so each branch stores it in the
        // field that onAdReceived later checks.
        val placement = Controller.getInstance().getPlacement(placementId)
        when (placement) {
            is BannerPlacement -> {
                bannerPlacement = placement
                createAdRequest(placement)
                return true
            }
            is MediumRectanglePlacement -> {
                mediumRectanglePlacement = placement
                createAdRequest(placement)
                return true
            }
            else -> {
                notifyListenerThatAdFailedToLoad("Display.io return a non-banner placement")
                return false
            }
        }
    }

    private fun createAdRequest(placement: Placement) {
        // Targeting is applied to the builder before build, and the listener is attached before
        // requestAd, so the request carries the targeting and has a receiver for its callbacks.
        val adRequestBuilder: AdRequestBuilder = placement.newAdRequestBuilder()
        DisplayIoHelper.setupTargeting(adRequestBuilder, targetingInformation)
        val adRequest = adRequestBuilder.build()
        adRequest.setAdRequestListener(createAdRequestListener())
        adRequest.requestAd()
    }

    @Suppress("DEPRECATION")
    override fun unloadInternal() {
        interscrollerPlacement = null
        adView = null
        loadedAd?.close()
        loadedAd = null
    }
    private fun createAdRequestListener() = object : AdRequestListener {
        override fun onAdReceived(ad: Ad?) {
            loadedAd = ad
            // Price is only set when the ad reports an eCPM, and it is always recorded in USD.
            ad?.ecpm?.let { price = Price(it, PriceInfo.Currency.USD) }
            // call the notice URL with the ad's eCPM filled in as the auction price
            ad?.nurl?.let {
                // The backslash keeps Kotlin from interpolating, so the literal
                // "${AUCTION_MIN_TO_WIN}" macro in the URL is replaced. For example, an eCPM of
                // 1.5 becomes "1.5" in the URL.
                GetRequest(it.replace("\${AUCTION_MIN_TO_WIN}", ad.ecpm.toString()), null, null)
            }
            creativeId = ad?.creativeId
            campaignId = ad?.campaignId
            // The event listener is attached before the view is bound, so show and click events
            // from the bound container reach this banner.
            ad?.setEventListener(createEventListener())
            try {
                // The mutable properties are copied into local vals so the null checks below
                // smart-cast them. The when order gives the interscroller placement priority over
                // inline, banner and medium rectangle.
                val interscrollerPlacement = interscrollerPlacement
                val inlinePlacement = inlinePlacement
                val bannerPlacement = bannerPlacement
                val mediumRectanglePlacement = mediumRectanglePlacement
                when {
                    interscrollerPlacement != null -> {
                        // If the SDK returns a different container type, the cast throws; the
                        // catch below then reports it as a load failure.
                        val interscrollerContainer =
                            interscrollerPlacement.getContainer(ad?.requestId) as InterscrollerContainer
                        // The optional interscroller height and top offset from the network
                        // options are applied to the container before it is bound to the view.
                        AdNetworkConfigurationsHelper.getAdNetworkOptions()?.displayIOBanner?.interscrollerHeight?.let {
                            interscrollerContainer.setInterscrollerHeight(it)
                        }
                        AdNetworkConfigurationsHelper.getAdNetworkOptions()?.displayIOBanner?.interscrollerTopOffset?.let {
                            interscrollerContainer.setInterscrollerOffset(it)
                        }
                        adView = InterscrollerContainer.getAdView(activity)
                        // Interscroller and inline views get a custom size that fills the width
                        // and wraps the height; the banner branches leave customSize unchanged.
                        customSize = CustomSize(MATCH_PARENT, WRAP_CONTENT, true)
                        interscrollerContainer.bindTo(adView)
                    }
                    inlinePlacement != null -> {
                        val inlineContainer = inlinePlacement.getContainer(ad?.requestId) as InlineContainer
                        adView = InlineContainer.getAdView(activity)
                        customSize = CustomSize(MATCH_PARENT, WRAP_CONTENT, true)
                        inlineContainer.bindTo(adView)
                    }
                    bannerPlacement != null -> {
                        val bannerContainer = bannerPlacement.getContainer(ad?.requestId)
                        adView = BannerContainer.getAdView(activity)
                        bannerContainer.bindTo(adView)
                    }
                    mediumRectanglePlacement != null -> {
                        val bannerContainer = mediumRectanglePlacement.getContainer(ad?.requestId)
                        adView = BannerContainer.getAdView(activity)
                        bannerContainer.bindTo(adView)
                    }
                }
                // Loaded is reported only after a view has been bound without an exception in one
                // of the branches above.
                notifyListenerThatAdWasLoaded()
            } catch (e: Exception) {
                Logger.e(this@DisplayIOBanner, "Exception when showing Display.io ad", e)
                notifyListenerThatAdFailedToLoad("Exception when showing Display.io ad: ${e.message}")
            }
        }

        // A no-fill and a load failure produce the same message form; a null error shows up as
        // "null" in the text.
        override fun onNoAds(error: DIOError?) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${error?.message}")
        }

        override fun onFailedToLoad(error: DIOError?) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${error?.message}")
        }
    }

    private fun createEventListener() = object : AdEventListener {
        override fun onShown(ad: Ad?) {
            notifyListenerThatAdIsShown()
        }

        // A show failure that comes after the ad was displayed is reported as a dismissal through
        // the fallback path rather than as a load failure.
        override fun onFailedToShow(ad: Ad?, error: DIOError?) {
            Logger.w(this@DisplayIOBanner, "onFailedToShow called after showing the Display.io ad.")
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onClicked(ad: Ad?) {
            // Pause is notified before the click, so the listener sees the pause first.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onClosed(ad: Ad?) {
            fallbackNotifyListenerThatAdWasDismissed()
        }

        // Playback and sound callbacks are left empty because the banner contract has no matching
        // notifications.
        override fun onAdStarted(ad: Ad?) {}
        override fun onAdCompleted(ad: Ad?) {}

        override fun onSoundToggle(isMuted: Boolean) {}
    }
}
