/*
 * Adapts the Unity Ads banner to the BannerAd contract. loadInternal asks UnityHelper to
 * initialise the SDK and extract a placement id from adId. It then maps the requested size, builds
 * and loads a BannerView, and stores it so getBannerView can return it. The load outcome arrives
 * later through the listener from createIListener, which turns SDK callbacks into the base class's
 * notify calls. unloadInternal destroys the stored view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.UnityHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class UnityBanner : BannerAd() {
    private var bannerView: BannerView? = null

    override fun getBannerView(): BannerView? = bannerView

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {
        // An Error's message becomes the load failure, and the method then falls through to return
        // false.
        when (val result = UnityHelper.initAndExtractPlacementId(adId, activity)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
            }
            is ActionResult.Success -> {
                // Both 320-wide sizes map to a 320x50 Unity banner, and Banner768x90 is requested
                // as 728x90. Any other size reports failure and returns false before any view is
                // created.
                val bannerSize = when (size) {
                    BannerSize.Banner320x53, BannerSize.Banner320x50 -> UnityBannerSize(320, 50)
                    BannerSize.Banner768x90 -> UnityBannerSize(728, 90)
                    else -> return false.also {
                        notifyListenerThatAdFailedToLoad("unsupported size")
                    }
                }
                val actualBannerView = BannerView(activity, result.value, bannerSize)
                actualBannerView.listener = createIListener()
                // load() only starts the request, so returning true below means the request was
                // issued, not that an ad arrived; arrival is signalled by onBannerLoaded.
                actualBannerView.load()

                // Stored so that getBannerView returns this view and unloadInternal can destroy
                // it.
                setBannerView(actualBannerView)
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        getBannerView()?.destroy()
    }

    fun setBannerView(bannerView: BannerView?) {
        this.bannerView = bannerView
    }

    private fun createIListener(): BannerView.IListener {
        return object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onBannerShown(bannerAdView: BannerView?) {
            }

            override fun onBannerClick(bannerView: BannerView) {
                // A click is reported as two events, a pause for the ad first and then the click
                // itself.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onBannerFailedToLoad(bannerView: BannerView, errorInfo: BannerErrorInfo) {
                // fail this ad
                notifyListenerThatAdFailedToLoad(errorInfo.errorMessage)
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {
            }
        }
    }
}
