/*
 * Loads a PubNative banner after PubNativeHelper initializes the library and extracts a zone id
 * from adId. Each supported size has its own view type and field. The requested size is stored in
 * bannerSize, and getBannerView and getAdditionalInfo use it to pick which field to read. Load
 * results and clicks reach the BannerAd notify methods through the listener from
 * createPNAdViewListener.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.views.HyBidAdView
import net.pubnative.lite.sdk.views.PNAdView
import net.pubnative.lite.sdk.views.PNBannerAdView
import net.pubnative.lite.sdk.views.PNLeaderboardAdView
import net.pubnative.lite.sdk.views.PNMRectAdView

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class PubNativeBanner : BannerAd() {
    /**
     * Each successful load assigns one of these three fields, chosen by the requested size.
     */
    private var mBanner320x53: PNBannerAdView? = null
    private var mBanner300x250: PNMRectAdView? = null
    private var mBanner768x90: PNLeaderboardAdView? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {
        return when (val result = PubNativeHelper.initAndExtractZoneId(activity.application, adId)) {
            is ActionResult.Error -> {
                // On an init failure the message is only logged and false is returned. No failure
                // is passed to the listener.
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(javaClass, "Failed to initialize PubNative library: ${result.message}")
                    )
                }
                false
            }
            is ActionResult.Success -> {
                // Storing the size here lets the getters find the view created below. For example,
                // Banner320x50 maps to mBanner320x53.
                bannerSize = size
                when (size) {
                    BannerSize.Banner320x50, BannerSize.Banner320x53 -> {
                        mBanner320x53 = PNBannerAdView(activity)
                        // result.value is the extracted zone id. true means the request was sent,
                        // and the outcome arrives through the listener.
                        mBanner320x53?.load(result.value, createPNAdViewListener())
                        true
                    }
                    BannerSize.Banner300x250 -> {
                        mBanner300x250 = PNMRectAdView(activity)
                        mBanner300x250?.load(result.value, createPNAdViewListener())
                        true
                    }
                    BannerSize.Banner768x90 -> {
                        mBanner768x90 = PNLeaderboardAdView(activity)
                        mBanner768x90?.load(result.value, createPNAdViewListener())
                        true
                    }
                    else -> {
                        // Any other size is reported to the listener as a failure, unlike the init
                        // error above, which is only logged.
                        notifyListenerThatAdFailedToLoad("unsupported size")
                        false
                    }
                }
            }
        }
    }

    override fun getBannerView(): View? {
        // Returns null for any size other than the three supported ones, which matches the else
        // branch in loadInternal.
        return when (bannerSize) {
            BannerSize.Banner320x50, BannerSize.Banner320x53 -> mBanner320x53
            BannerSize.Banner300x250 -> mBanner300x250
            BannerSize.Banner768x90 -> mBanner768x90
            else -> null
        }
    }

    public override fun unloadInternal() {
        // The calls are null-safe, so only views that were created get destroyed.
        mBanner320x53?.destroy()
        mBanner300x250?.destroy()
        mBanner768x90?.destroy()
    }

    private fun createPNAdViewListener(): PNAdView.Listener {
        return object : PNAdView.Listener {
            override fun onAdLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadFailed(throwable: Throwable) {
                // The message is the text error code: followed by the throwable's localized
                // message.
                notifyListenerThatAdFailedToLoad("error code: ${throwable.localizedMessage}")
            }

            override fun onAdImpression() {
                // ignored
            }

            override fun onAdClick() {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun getAdditionalInfo(): String? {
        val adView: HyBidAdView? = when (bannerSize) {
            BannerSize.Banner320x50, BannerSize.Banner320x53 -> mBanner320x53
            BannerSize.Banner300x250 -> mBanner300x250
            BannerSize.Banner768x90 -> mBanner768x90
            else -> null
        }
        // Returns null when there is no view for bannerSize. Otherwise it returns the text
        // creativeId: plus that view's creative id.
        return if (adView != null) {
            "creativeId:" + adView.creativeId
        } else null
    }
}
