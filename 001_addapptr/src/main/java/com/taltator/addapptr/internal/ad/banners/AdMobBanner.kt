/*
 * Loads a Google Mobile Ads banner and reports its lifecycle to the shared BannerAd listener
 * callbacks. loadInternal asks GoogleBannerHelper for the unit id and size, sets the process-wide
 * child-directed flag, builds a request with consent extras, the waterfall id, the collapsible
 * position and targeting, and starts the load. The AdListener made in createAdListener later reads
 * the usesCustomSize and isFluid flags set during that load, fills customSize, and attaches a
 * paid-event listener that reports impression revenue. getBannerView, pause and resume act on the
 * stored AdView until unloadInternal destroys it and clears it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.annotation.RestrictTo

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.RequestConfiguration
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleBannerHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AdMobBanner : BannerAd() {

    /**
     * Holds the view from the latest successful load. The listener, getBannerView, pause, resume
     * and getAdditionalInfo all read this field.
     */
    private var adView: AdView? = null
    private var usesCustomSize: Boolean = false
    /**
     * Stays null until onAdLoaded runs for a load whose helper result asked for a custom size.
     */
    private var customSize: CustomSize? = null
    private var isFluid: Boolean = false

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
        // Only the exact prefixes "Banner:" and "banner:" are stripped, so "banner:abc" becomes
        // "abc" while "BANNER:abc" is passed through unchanged.
        val cleanAdId =
            if (adId.startsWith("Banner:") || adId.startsWith("banner:")) {
                // Both prefixes are seven characters long, so seven characters are cut.
                adId.substring(7)
            } else {
                adId
            }

        val maxHeight = AdNetworkConfigurationsHelper.adNetworkOptions?.adMobOptions?.inlineBannerMaxHeight
        // The helper turns the id, the requested size and the optional configured maximum inline
        // height into a unit id and an AdSize, or into an error message.
        when (val result = GoogleBannerHelper.prepareGoogleBannerArguments(cleanAdId, size, maxHeight, false, activity)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }

            is ActionResult.Success -> {
                // Set COPPA
                val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                    .setTagForChildDirectedTreatment(
                        if (ChildNetworkStopList.isChildDirected)
                            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        else
                            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                    )
                    .build()
                // This configuration is global to the Mobile Ads SDK, so each load overwrites the
                // child-directed tag for every later request in the process.
                MobileAds.setRequestConfiguration(requestConfiguration)

                usesCustomSize = result.value.isUsesCustomSize
                val adView = AdView(activity).apply {
                    adUnitId = result.value.adUnitId
                    result.value.adSize?.let { setAdSize(it) }
                    adListener = createAdListener()
                }
                // The listener reads this flag to decide whether real banner dimensions can be
                // taken from the view.
                isFluid = result.value.adSize == AdSize.FLUID

                val adRequestBuilder = AdRequest.Builder().setRequestAgent("gravite")
                val extras = Bundle()
                // The non-personalised and restricted-processing flags are added only when consent
                // is required, the consent string is not version 2, and consent for this network
                // is withheld.
                if (ConsentHelper.isConsentRequired &&
                    ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
                    ConsentHelper.getConsentForNetwork(config.network) == NonIABConsent.WITHHELD
                ) {
                    extras.putString("npa", "1")
                    extras.putInt("rdp", 1)
                }
                extras.putString("placement_req_id", waterfallId)

                if (collapsibleBannerPosition != null) {
                    extras.putString("collapsible", collapsibleBannerPosition.value)
                }

                if (extras.size() >= 0) {
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                }
                targetingInformation?.apply {
                    userTargeting?.let { userTargeting ->
                        userTargeting.keywords?.forEach { keyword -> adRequestBuilder.addKeyword(keyword) }
                    }

                    // Each key and value pair from the keyword targeting map becomes custom
                    // targeting on the request.
                    keywordTargetingMap?.forEach { adRequestBuilder.addCustomTargeting(it.key, it.value) }

                    //priority
                    multiContentTargetingUrls?.let { adRequestBuilder.setNeighboringContentUrls(it) }
                        ?: contentTargetingUrl?.let { adRequestBuilder.setContentUrl(it) }
                }
                // The view is stored after the load call, and the callbacks read the stored field
                // rather than the local view.
                adView.loadAd(adRequestBuilder.build())

                this.adView = adView


                return true
            }
        }

    }

    override fun unloadInternal() {
        // Destroys the current view, so a later load has to build a new one.
        adView?.destroy()
        adView = null
    }

    override fun pause() {
        super.pause()
        adView?.pause()
    }

    override fun resume(activity: Activity) {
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
                    if (isFluid) {
                        // Banner dimensions aren't known yet so -1 width and -2 height will be used (screen width and autosize height)
                        customSize = CustomSize(-1, -2, true)
                    } else {
                        adView?.adSize?.let {
                            // Copies the loaded view's width and height, so a 320 by 50 size gives
                            // CustomSize(320, 50, false).
                            customSize = CustomSize(it.width, it.height, false)
                        }
                    }
                }
                notifyListenerThatAdWasLoaded()

                // The paid-event listener is attached again after every successful load, replacing
                // any listener from before.
                adView?.onPaidEventListener = OnPaidEventListener { adValue ->
                    val revenue =
                        adValue.valueMicros.toDouble() / 1000
                    val currency = adValue.currencyCode
                    val precision = GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                    notifyListenerNetworkImpression(AATKitNetworkImpression(revenue, currency, precision))
                }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdClicked() {
                // The pause notice is sent before the click is reported.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdClosed() {
                // The click is already reported in onAdClicked()
            }
        }
    }

    override fun getAdditionalInfo(): String? {
        // Appends the response id, so the text reads "creativeId:null" when no response info is
        // present.
        return "creativeId:" + adView?.responseInfo?.responseId
    }

}
