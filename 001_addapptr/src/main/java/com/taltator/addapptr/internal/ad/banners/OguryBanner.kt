/*
 * Loads an Ogury banner after OguryHelper has initialized the SDK and parsed adId, and reports the
 * outcome through a callback. On success an OguryBannerAdView is built with the mapped size and
 * given the listener from createOguryBannerAdListener. It is then loaded and stored in banner,
 * which getBannerView exposes and unloadInternal destroys.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.OguryHelper
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryBannerAdSize
import com.ogury.ad.OguryBannerAdView
import com.ogury.ad.OguryBannerAdViewListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class OguryBanner : BannerAd() {
    private var banner: OguryBannerAdView? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {
        // Setup works through callbacks, so the result of initialization comes through onFailed or
        // onSucceeded and not through the return value.
        OguryHelper.initAndParseKey(activity.application, adId, object : OguryHelper.LoadListener {
            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }

            override fun onSucceeded(oguryArguments: OguryHelper.OguryArguments) {
                val adUnitId = oguryArguments.adUnitId
                // Any size not listed falls back to the small banner instead of failing. For
                // example, Banner768x90 loads as SMALL_BANNER_320x50.
                val oguryBannerSize = when (size) {
                    BannerSize.Banner320x53, BannerSize.Banner320x50 -> OguryBannerAdSize.SMALL_BANNER_320x50
                    BannerSize.Banner300x250 -> OguryBannerAdSize.MREC_300x250
                    else -> OguryBannerAdSize.SMALL_BANNER_320x50
                }
                val ad = OguryBannerAdView(activity, adUnitId, oguryBannerSize)
                ad.setListener(createOguryBannerAdListener())
                ad.load()
                // banner is only set here, so getBannerView returns null until initialization has
                // succeeded.
                banner = ad
            }
        })
        // true is returned whether or not initialization fails later.
        return true
    }

    override fun getBannerView(): View? {
        return banner
    }

    public override fun unloadInternal() {
        banner?.destroy()
        banner = null
    }

    internal fun createOguryBannerAdListener(): OguryBannerAdViewListener {
        return object : OguryBannerAdViewListener {
            override fun onAdClicked(p0: OguryBannerAdView) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdClosed(p0: OguryBannerAdView) {
                // ignored
            }

            override fun onAdError(p0: OguryBannerAdView, p1: OguryAdError) {
                // Every ad error is reported as a load failure, using the error's localized
                // message.
                notifyListenerThatAdFailedToLoad(p1.localizedMessage)
            }

            override fun onAdImpression(p0: OguryBannerAdView) {
                // ignored
            }

            override fun onAdLoaded(p0: OguryBannerAdView) {
                notifyListenerThatAdWasLoaded()
            }
        }
    }

}
