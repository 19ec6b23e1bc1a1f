/*
 * Connects a Google Mobile Ads mediation banner request to an AATKit in-feed banner placement.
 * loadBannerAd parses the mediation configuration and initializes AATKit when needed. It then
 * creates a placement named after the mapped banner size and requests an ad. The completion
 * listener reports the result later through the stored load callback. On success, the returned
 * layout becomes the view that getView hands back, and the ad callback from onSuccess receives
 * open, leave-application and close events from the placement listener.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter

import android.content.Context
import android.view.View

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.InfeedBannerPlacement
import com.taltator.addapptr.InfeedBannerPlacementListener
import com.taltator.addapptr.Placement

class AddapptrEventBanner : BaseAdapter(), MediationBannerAd {
    private var context: Context? = null
    /**
     * Assigned only in the Parameter branch of loadBannerAd; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var placementName : String
    private var bannerPlacement : InfeedBannerPlacement? = null
    /**
     * Ad-event callback returned by onSuccess; it stays null until a banner loads, so placement
     * events before that are dropped by the safe calls.
     */
    internal var listener: MediationBannerAdCallback? = null
    internal var bannerView : View? = null

    /**
     * Kept so the asynchronous completion listener can report success or failure after
     * loadBannerAd has returned.
     */
    internal var loadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>? = null

    override fun loadBannerAd(adConfiguration: MediationBannerAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>) {
        loadCallback = callback

        // A configuration that fails to parse is reported at once, and no placement is created.
        when (val configParams: AATKitAdmobAdapter.ParseParameterResult = AATKitAdmobAdapter.parseConfiguration(adConfiguration)) {
            is AATKitAdmobAdapter.ParseParameterResult.Parameter -> {
                AATKitAdmobAdapter.initializeIfNeeded(configParams)

                val aatkitParams = BannerConfiguration()
                val bannerSizeWanted = getBannerSize(adConfiguration.adSize)
                // For example, AdSize.LARGE_BANNER maps to Banner320x100, so that size's
                // toString() text is used as the name base; any unmatched size uses
                // "BannerAllSizes".
                val bannerPlacementName = bannerSizeWanted?.toString() ?: "BannerAllSizes"
                placementName = AATKitAdmobAdapter.getPlacementName(configParams, bannerPlacementName)
                bannerPlacement = AATKit.createInfeedBannerPlacement(placementName, aatkitParams)
                // The listener is attached before requestAd so that open and close events from the
                // placement reach the ad callback.
                bannerPlacement?.listener = createAATKitListener()

                val bannerRequest = BannerRequest(null)
                // The request is limited to one size only when getBannerSize found a match.
                bannerSizeWanted?.let { bannerRequest.bannerSizes = setOf(bannerSizeWanted) }
                bannerPlacement?.requestAd(bannerRequest, onRequestCompleted())
            }
            is AATKitAdmobAdapter.ParseParameterResult.Error -> {
                callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, configParams.message, "addapptr.com"))
            }
        }
    }

    /**
     * Matches the requested size by equality against fixed AdSize constants. Both AdSize.BANNER
     * and an explicit 320x50 size give Banner320x53, and any other size (for example a custom
     * width) gives null, which leaves the request unrestricted.
     */
    private fun getBannerSize(size: AdSize): BannerSize? {
        if (size == AdSize.BANNER) {
            return BannerSize.Banner320x53
        }
        if (size == AdSize(320, 50)) {
            return BannerSize.Banner320x53
        }
        if (size == AdSize.LEADERBOARD) {
            return BannerSize.Banner768x90
        }
        if (size == AdSize.FULL_BANNER) {
            return BannerSize.Banner468x60
        }
        if (size == AdSize.MEDIUM_RECTANGLE) {
            return BannerSize.Banner300x250
        }
        if (size == AdSize.LARGE_BANNER) {
            return BannerSize.Banner320x100
        }
        return null
    }
    // CALLBACKS

    private fun onRequestCompleted() : BannerRequestCompletionListener {
        return object : BannerRequestCompletionListener {
            /**
             * A non-null layout counts as success even when error is also set; only a null layout
             * reports failure, with the error's message or empty text.
             */
            override fun onRequestCompleted(bannerPlacementLayout: BannerPlacementLayout?, error: BannerRequestError?) {
                if (bannerPlacementLayout != null) {
                    bannerView = bannerPlacementLayout
                    // The callback that onSuccess returns is stored so the later placement events
                    // can be forwarded.
                    listener = loadCallback?.onSuccess(this@AddapptrEventBanner)
                }
                else {
                    loadCallback?.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "AATKit couldn't load ad. Error message: " + (error?.message ?: ""), "addapptr.com"))
                }
            }
        }
    }

    private fun createAATKitListener(): InfeedBannerPlacementListener {
        return object : InfeedBannerPlacementListener {
            /**
             * Opened is reported before left-application, in that order, for each pause.
             */
            override fun onPauseForAd(placement: Placement) {
                listener?.onAdOpened()
                listener?.onAdLeftApplication()
            }

            override fun onResumeAfterAd(placement: Placement) {
                listener?.onAdClosed()
            }
        }
    }

    /**
     * Returns the loaded layout, or a new empty View when no banner has loaded yet.
     */
    override fun getView(): View {
       return bannerView ?: View(context)
    }
}
