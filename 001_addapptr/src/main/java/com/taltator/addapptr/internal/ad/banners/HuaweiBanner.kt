/*
 * Loads a Huawei Ads banner for the BannerAd base class and exposes it as the view to place on
 * screen. loadInternal initialises the SDK, maps the requested size, attaches a listener and
 * starts an asynchronous load. The result arrives through that listener, which forwards it to the
 * base class notify methods. The created BannerView is kept in one field, so pause, resume,
 * getBannerView and unloadInternal all act on the same instance until unload clears it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import androidx.annotation.RestrictTo
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.BannerAdSize
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.banner.BannerView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.HuaweiHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class HuaweiBanner : BannerAd() {
    /**
     * Null before the first load and after unloadInternal, so every use goes through a safe call.
     */
    private var huaweiBanner: BannerView? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {
        HwAds.init(activity)
        HuaweiHelper.setRequestOptions(config.network)
        val bannerView = BannerView(activity)
        bannerView.adId = adId
        // Both 320x50 and 320x53 use the Huawei 320x50 size. Any size not listed reports a failure
        // and returns false before a view is stored.
        val huaweiSize = when (size) {
            BannerSize.Banner320x50, BannerSize.Banner320x53 -> BannerAdSize.BANNER_SIZE_320_50
            BannerSize.Banner300x250 -> BannerAdSize.BANNER_SIZE_300_250
            BannerSize.Banner768x90 -> BannerAdSize.BANNER_SIZE_728_90
            BannerSize.Banner468x60 -> BannerAdSize.BANNER_SIZE_468_60
            BannerSize.Banner320x100 -> BannerAdSize.BANNER_SIZE_320_100
            else -> {
                notifyListenerThatAdFailedToLoad("Unsupported size")
                return false
            }
        }
        bannerView.bannerAdSize = huaweiSize

        bannerView.adListener = createAdListener()
        val adParam = AdParam.Builder().build()
        bannerView.loadAd(adParam)


        // This is stored only after loadAd has been called. Returning true means the request was
        // started, not that an ad arrived.
        huaweiBanner = bannerView
        return true
    }

    override fun pause() {
        huaweiBanner?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        huaweiBanner?.resume()
    }

    override fun getBannerView(): View? = huaweiBanner

    /**
     * Destroys the native view and drops the reference, so getBannerView returns null afterwards.
     */
    override fun unloadInternal() {
        huaweiBanner?.destroy()
        huaweiBanner = null
    }

    private fun createAdListener(): AdListener {
        return object : AdListener() {
            /**
             * The integer code is passed on only as text, so 3 becomes "error code 3".
             */
            override fun onAdFailed(p0: Int) {
                super.onAdFailed(p0)
                notifyListenerThatAdFailedToLoad("error code $p0")
            }
            override fun onAdClicked() {
                super.onAdClicked()
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                notifyListenerThatAdWasLoaded()
            }
        }
    }
}
