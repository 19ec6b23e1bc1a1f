/*
 * Loads a Smaato banner and reports its load, failure, click and expiry through the BannerAd
 * notify methods. loadInternal first has SmaatoHelper turn adId into an ad space id and apply
 * targeting. It then builds a BannerView with an event listener, loads it at the Smaato size
 * matching the requested BannerSize, attaches keyword pairs and stores the view. unloadInternal
 * destroys the stored view and clears it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmaatoHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.smaato.sdk.banner.ad.BannerAdSize
import com.smaato.sdk.banner.widget.BannerError
import com.smaato.sdk.banner.widget.BannerView
import com.smaato.sdk.core.ad.KeyValuePairs

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SmaatoBanner : BannerAd() {

    private var bannerView: BannerView? = null

    override fun getBannerView(): BannerView? {
        return bannerView
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
    ): Boolean {
        // On success the helper's value is the ad space id later passed to loadAd; an Error is
        // reported to the listener with its message before returning false.
        val smaatoInitResult = SmaatoHelper.initAndExtractAdSpaceId(adId, this.activity.application)
        if (smaatoInitResult is ActionResult.Error) {
            notifyListenerThatAdFailedToLoad(smaatoInitResult.message)
            return false
        }
        // Any other result returns false without notifying the listener; past this check the smart
        // cast makes value readable.
        if (smaatoInitResult !is ActionResult.Success) return false

        SmaatoHelper.setTargeting(targetingInformation)

        // Create BannerView
        val bannerView = BannerView(this.activity)

        // Set bannerView event Listener
        bannerView.setEventListener(createEventListener())

        // Set size and load
        when (size) {
            // Both 320-wide sizes request the same 320x50 Smaato size.
            BannerSize.Banner320x53, BannerSize.Banner320x50 -> {
                bannerView.loadAd(smaatoInitResult.value, BannerAdSize.XX_LARGE_320x50)
            }
            BannerSize.Banner300x250 -> {
                bannerView.loadAd(smaatoInitResult.value, BannerAdSize.MEDIUM_RECTANGLE_300x250)
            }
            BannerSize.Banner768x90 -> {
                bannerView.loadAd(smaatoInitResult.value, BannerAdSize.LEADERBOARD_728x90)
            }
            else -> {
                // Any other BannerSize fails here before the view is stored, so getBannerView
                // keeps returning its previous value.
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        // Set keywords for targeting
        val keyValuePairs = KeyValuePairs()
        // Each keyword's value list is joined with commas, so key "sport" with ["ski", "golf"]
        // becomes "ski,golf"; null targeting leaves the pairs empty.
        targetingInformation?.keywordTargetingMap?.forEach { (key, value) ->
            keyValuePairs.setTargetingValue(key, value.joinToString(","))
        }
        bannerView.setKeyValuePairs(keyValuePairs)
        // The view is stored only on the supported-size path, which is what unloadInternal and
        // getAdditionalInfo act on.
        this.bannerView = bannerView
        return true
    }

    override fun unloadInternal() {
        // Destroy BannerView
        getBannerView()?.destroy()
        bannerView = null
    }

    private fun createEventListener() = object : BannerView.EventListener {
        override fun onAdLoaded(view: BannerView) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailedToLoad(view: BannerView, exception: BannerError) {
            notifyListenerThatAdFailedToLoad(exception.toString())
        }

        override fun onAdImpression(view: BannerView) {
            // ignore
        }

        override fun onAdClicked(view: BannerView) {
            // The pause notification is sent before the click is reported.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdTTLExpired(view: BannerView) {
            notifyListenerThatAdExpired()
        }
    }

    /**
     * With no stored view the result reads "creativeId:null".
     */
    override fun getAdditionalInfo(): String? =
        "creativeId:${getBannerView()?.creativeId}"
}
