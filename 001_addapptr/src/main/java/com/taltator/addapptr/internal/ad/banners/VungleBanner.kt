/*
 * Wraps a Vungle banner in a FrameLayout so BannerAd can show it. loadInternal first maps the size
 * and then hands adId to VungleHelper.makeRequest. Only when the helper calls onSucceeded with a
 * placement reference id is the VungleBannerView created, loaded and centred in a new frame. The
 * stored placementReferenceId lets the SDK listener ignore click and failure callbacks for other
 * placements. onAdLoaded checks that the frame is non-null before reporting success.
 * unloadInternal drops the frame, finishes the Vungle view, detaches its listener and clears the
 * id.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

internal class VungleBanner : BannerAd() {

    /**
     * The frame that hosts the Vungle view; getBannerView returns this frame, not the SDK view
     * itself.
     */
    private var bannerView: FrameLayout? = null
    private var vungleBannerView: VungleBannerView? = null
    /**
     * Set in onSucceeded and compared with each SDK callback's placementId.
     */
    private var placementReferenceId: String? = null

    override fun getBannerView(): FrameLayout? = bannerView

    fun setBannerView(view: FrameLayout?) {
        this.bannerView = view
    }

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {

        // Both 320-wide sizes map to BANNER, 768x90 maps to BANNER_LEADERBOARD and 300x250 maps to
        // MREC. Any other size fails at once, without calling the helper.
        val vungleSize = when (size) {
            BannerSize.Banner320x53, BannerSize.Banner320x50 -> VungleAdSize.BANNER
            BannerSize.Banner768x90 -> VungleAdSize.BANNER_LEADERBOARD
            BannerSize.Banner300x250 -> VungleAdSize.MREC
            else -> return false.also {
                notifyListenerThatAdFailedToLoad("unsupported size")
            }
        }

        // makeRequest's return value decides what loadInternal returns. Whether an ad actually
        // loads is reported later through the listener callbacks.
        if (VungleHelper.makeRequest(activity, adId, object : VungleHelper.LoadListener {
                override fun onFailed(reason: String) {
                    notifyListenerThatAdFailedToLoad(reason)
                }

                override fun onSucceeded(placementReferenceId: String) {
                    // Stored before the view is created and loaded, so callbacks triggered by
                    // load() can already be matched against it.
                    this@VungleBanner.placementReferenceId = placementReferenceId
                    val bannerAdInternal = VungleBannerView(activity, placementReferenceId, vungleSize).apply {
                        adListener = createBannerAdListener()
                        load()
                    }
                    // add vungle banner view into frame
                    val frameParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                    // A new frame is made on each success. The centred WRAP_CONTENT params keep
                    // the banner at its natural size in the middle of the space the host gives the
                    // frame.
                    bannerView = FrameLayout(activity)
                    bannerView?.addView(bannerAdInternal, frameParams)
                    vungleBannerView = bannerAdInternal
                }
            }))
            return true
        return false
    }

    override fun unloadInternal() {
        setBannerView(null)
        // Clearing the listener after finishAd stops later SDK callbacks from reaching this ad's
        // notify methods.
        vungleBannerView?.finishAd()
        vungleBannerView?.adListener = null
        vungleBannerView = null
        placementReferenceId = null
    }

    private fun createBannerAdListener(): BannerAdListener {
        return object : BannerAdListener {
            override fun onAdEnd(ad: BaseAd) {
                // N/A
            }

            override fun onAdLeftApplication(ad: BaseAd) {
                // N/A
            }

            override fun onAdClicked(ad: BaseAd) {
                // equals on a nullable String: if no id is stored yet, the callback only passes
                // when ad.placementId is also null.
                if (placementReferenceId.equals(ad.placementId)) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onAdLoaded(ad: BaseAd) {
                // Nothing is reported unless the SDK says the ad can play. If the frame is already
                // null, for example after unloadInternal, the load is turned into a failure.
                if (ad.canPlayAd()) {
                    if (getBannerView() == null) {
                        notifyListenerThatAdFailedToLoad("Vungle banner is null")
                    } else {
                        notifyListenerThatAdWasLoaded()
                    }
                }
            }

            override fun onAdStart(ad: BaseAd) {
                // N/A
            }

            override fun onAdImpression(ad: BaseAd) {
                // N/A
            }

            override fun onAdFailedToLoad(ad: BaseAd, adError: VungleError) {
                if (placementReferenceId.equals(ad.placementId)) {
                    notifyListenerThatAdFailedToLoad(adError.localizedMessage)
                }
            }

            override fun onAdFailedToPlay(ad: BaseAd, adError: VungleError) {
                // N/A
            }
        }
    }

    override fun getAdditionalInfo(): String? {
        // With no Vungle view, the string template yields "creativeId:null".
        return "creativeId:${vungleBannerView?.creativeId}"
    }
}
