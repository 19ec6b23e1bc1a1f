/*
 * Loads a Google Ad Manager banner in one pass. loadInternal cleans the key, asks
 * GoogleBannerHelper for the ad unit and sizes, sets the global child-directed flag, builds the
 * AdManagerAdView, stores it and starts the request. The AdListener then reports load, failure and
 * clicks; on load it also derives customSize when the helper asked for a custom size, and it
 * attaches a paid-event listener that reports revenue. adView, usesCustomSize and customSize are
 * shared between loadInternal and the listener, and pause, resume and unloadInternal act on
 * whatever adView holds.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View

import androidx.annotation.RestrictTo

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleBannerHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList

/**
 * Google Ad Manager banner, used for both DFP and DFPDIRECT.
 *
 * The key is "[Banner:]<adUnitId>[:<size>[:<size>...]]": an optional "Banner:"/"banner:" prefix is
 * dropped, the child account id is added to the ad unit path by [DFPHelper.addChildAccountIdToKey],
 * and the sizes (only for multi-size banners) are parsed by [GoogleBannerHelper]. Unlike AdMob, a
 * multi-size banner may carry several sizes, all handed to the [AdManagerAdView].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class DFPBanner : BannerAd() {

    private var adView: AdManagerAdView? = null
    /**
     * Copied from the helper's result on each successful preparation; onAdLoaded reads it to
     * decide whether to compute customSize.
     */
    private var usesCustomSize: Boolean = false
    /**
     * Null until a custom-size load succeeds; getCustomSize hands out this value unchanged.
     */
    private var customSize: CustomSize? = null

    override fun getCustomSize(): CustomSize? {
        return customSize
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {
        // Only these two spellings are stripped, so a key starting "BANNER:" keeps its prefix and
        // goes to the helper as is.
        val keyWithoutPrefix =
            if (adId.startsWith("Banner:") || adId.startsWith("banner:")) {
                // Both prefixes are seven characters long, so "Banner:/1234/unit" becomes
                // "/1234/unit".
                adId.substring(7)
            } else {
                adId
            }
        val key = DFPHelper.addChildAccountIdToKey(keyWithoutPrefix)

        // Null when no network options or DFP options are set; the helper receives it as is.
        val maxHeight = AdNetworkConfigurationsHelper.adNetworkOptions?.dfpOptions?.inlineBannerMaxHeight
        // The helper either fails with a message or returns the ad unit, the sizes and the
        // custom-size flag used below.
        when (val result = GoogleBannerHelper.prepareGoogleBannerArguments(key, size, maxHeight, true, activity)) {
            is ActionResult.Error -> {
                // No view is created or stored on this path, so getBannerView stays as it was.
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }

            is ActionResult.Success -> {
                // Set COPPA. The request configuration is global to MobileAds, so it is set again
                // before every load to carry the current child-directed flag.
                val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                    .setTagForChildDirectedTreatment(
                        if (ChildNetworkStopList.isChildDirected)
                            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        else
                            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                    )
                    .build()
                MobileAds.setRequestConfiguration(requestConfiguration)

                usesCustomSize = result.value.isUsesCustomSize
                val adSizes = result.value.adSizesArray
                val adView = AdManagerAdView(activity).apply {
                    adUnitId = result.value.adUnitId
                    // A size array wins over the single size; when both are null, no size is set
                    // on the view.
                    if (adSizes != null) {
                        setAdSizes(*adSizes)
                    } else {
                        result.value.adSize?.let { setAdSize(it) }
                    }
                    // The listener is set before the view is stored and loaded, so the first
                    // callback is never missed.
                    adListener = createAdListener()
                }

                // The listener reads this field, so it is stored before the load is answered.
                this.adView = adView
                // The request carries the targeting and the collapsible position, which may be
                // null.
                adView.loadAd(DFPHelper.getAdRequest(targetingInformation, collapsibleBannerPosition))
                return true
            }
        }
    }

    override fun unloadInternal() {
        adView?.destroy()
        adView = null
    }

    override fun pause() {
        // Forwarded to the view when there is one; nothing reaches a view before a load or after
        // unload.
        super.pause()
        adView?.pause()
    }

    override fun resume(activity: Activity) {
        // The base records the new activity before the view resumes.
        super.resume(activity)
        adView?.resume()
    }

    override fun getBannerView(): View? {
        return adView
    }

    private fun createAdListener(): AdListener {
        return object : AdListener() {

            override fun onAdLoaded() {
                if (usesCustomSize) {
                    // After unloadInternal, adView is null and customSize keeps its previous value.
                    adView?.adSize?.let {
                        customSize = if (it == AdSize.FLUID) {
                            // Banner dimensions aren't known yet so -1 width and -2 height will be
                            // used (screen width and autosize height).
                            CustomSize(-1, -2, true)
                        } else {
                            // A fixed-size result is copied as is; for example, a 300x250 banner
                            // gives CustomSize(300, 250, false).
                            CustomSize(it.width, it.height, false)
                        }
                    }
                }
                notifyListenerThatAdWasLoaded()

                // This is attached only after a successful load and replaced on every later load
                // of the same view.
                adView?.onPaidEventListener = OnPaidEventListener { adValue ->
                    val revenue = adValue.valueMicros.toDouble() / 1000
                    // Revenue above is valueMicros divided by 1000, so 2500 gives 2.5; the
                    // currency code passes unchanged and the precision is converted by
                    // GoogleHelper.
                    val currency = adValue.currencyCode
                    val precision = GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                    notifyListenerNetworkImpression(AATKitNetworkImpression(revenue, currency, precision))
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // The parent's handling runs first, then only the error message is passed on as
                // the reason.
                super.onAdFailedToLoad(error)
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdClicked() {
                // Pause is reported before the click.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdClosed() {
                // The click is already reported in onAdClicked()
            }
        }
    }

    override fun getAdditionalInfo(): String? {
        // This gives "creativeId:null" when there is no view or response yet.
        return "creativeId:" + adView?.responseInfo?.responseId
    }

}
