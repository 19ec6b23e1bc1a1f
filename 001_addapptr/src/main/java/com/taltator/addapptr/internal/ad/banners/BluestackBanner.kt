/*
 * Loads a Bluestack banner through MNGAdsFactory for the BannerAd base class. loadInternal splits
 * the ad key into an app part and a placement part, initialises the SDK through BluestackHelper
 * and builds a "/appId/placementId" placement. It then attaches listeners and requests the SDK
 * size that matches the BannerSize. The result arrives later: the banner listener stores the
 * received view in bannerView, which getBannerView returns, and reports load or failure.
 * unloadInternal releases the factory and clears both fields, so getBannerView returns null after
 * it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.BluestackHelper
import com.taltator.addapptr.internal.module.Logger
import com.mngads.MNGAdsFactory
import com.mngads.listener.MNGBannerListener
import com.mngads.listener.MNGClickListener
import com.mngads.util.MNGAdSize
import com.mngads.util.MNGFrame

/**
 * This class represents a regular Bluestack banner.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class BluestackBanner : BannerAd() {
    /**
     * Set only by the banner listener on a successful load, so it is null before the load
     * completes and again after unload.
     */
    private var bannerView: View? = null
    /**
     * Kept so that unloadInternal can release the factory that issued the request.
     */
    private var bluestackBannerAdsFactory: MNGAdsFactory? = null

    override fun getBannerView(): View? = bannerView

    override fun loadInternal(activity: Activity,
                              adId: String,
                              size: BannerSize,
                              collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
                              waterfallId: String
    ): Boolean {
        // Any exception during setup, including one from the SDK calls, is reported as a load
        // failure and turns into false instead of propagating.
        try {
            // adId is expected as "appId:placementId"
            val adIdParts = adId.split(":").toTypedArray()

            // Parts beyond the first two are ignored, so "a:b:c" uses "a" and "b". A key with no
            // colon gives one part and fails here.
            if (adIdParts.size < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            BluestackBanner::class.java,
                            "Not enough arguments for Bluestack config! Check your network key configuration."
                        )
                    )
                }
                notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
                return false
            }

            val appId = adIdParts[0]
            val placementId = adIdParts[1]

            // The SDK is initialised before the factory is built, so no request is made against an
            // uninitialised SDK.
            if (!BluestackHelper.initialize(activity, appId)) {
                notifyListenerThatAdFailedToLoad("Failed to initialise Bluestack SDK")
                return false
            }

            // For example, appId "123" and placementId "456" give "/123/456".
            val bluestackPlacementId = String.format("/%s/%s", appId, placementId)

            val bannerAdsFactory = MNGAdsFactory(activity).apply {
                setPlacementId(bluestackPlacementId)

                setBannerListener(createMngBannerListener())
                setClickListener(createMngClickListener())

                toggleRefresh(false)
            }
            // The factory is stored before the size check, so unloadInternal still releases it
            // when the size turns out to be unsupported.
            bluestackBannerAdsFactory = bannerAdsFactory

            val preference = BluestackHelper.createMngPreference(activity, targetingInformation)

            // Returning true only means the request was issued, and the outcome is reported later
            // through the banner listener. Both 320x50 and 320x53 map to the same standard banner
            // size.
            when (size) {
                BannerSize.Banner320x50, BannerSize.Banner320x53 -> {
                    bannerAdsFactory.loadBanner(MNGAdSize.MNG_BANNER, preference)
                }
                BannerSize.Banner300x250 -> {
                    bannerAdsFactory.loadBanner(MNGAdSize.MNG_MEDIUM_RECTANGLE, preference)
                }
                BannerSize.Banner320x100 -> {
                    bannerAdsFactory.loadBanner(MNGAdSize.MNG_LARGE_BANNER, preference)
                }
                BannerSize.Banner468x60 -> {
                    bannerAdsFactory.loadBanner(MNGAdSize.MNG_FULL_BANNER, preference)
                }
                BannerSize.Banner768x90 -> {
                    bannerAdsFactory.loadBanner(MNGAdSize.MNG_LEADERBOARD, preference)
                }
                else -> {
                    notifyListenerThatAdFailedToLoad("unsupported size")
                    return false
                }
            }

            return true
        } catch (error: Exception) {
            notifyListenerThatAdFailedToLoad(error.message)
            return false
        }
    }

    override fun unloadInternal() {
        bluestackBannerAdsFactory?.releaseMemory()
        bluestackBannerAdsFactory = null
        bannerView = null
    }

    private fun createMngBannerListener(): MNGBannerListener {
        return object : MNGBannerListener {

            /**
             * The view received here replaces any earlier one and is what getBannerView hands out.
             */
            override fun bannerDidLoad(views: View, index: Int) {
                bannerView = views
                notifyListenerThatAdWasLoaded()
            }

            override fun bannerDidFail(e: Exception) {
                notifyListenerThatAdFailedToLoad(e.localizedMessage)
            }

            /**
             * Resize events are ignored.
             */
            override fun bannerResize(mngFrame: MNGFrame) {}
        }
    }

    private fun createMngClickListener(): MNGClickListener {
        return MNGClickListener {
            // The pause notification is sent before the click notification.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }
}
