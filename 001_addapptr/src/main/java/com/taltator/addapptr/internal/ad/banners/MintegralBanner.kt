/*
 * Loads a Mintegral banner. Credentials come from MintegralHelper, the requested BannerSize is
 * mapped to a Mintegral size type, and an MBBannerView is created and told to load. Load results
 * and clicks come back later through the listener from createBannerAdListener and go to the
 * BannerAd notify methods. mbBannerView is the view that getBannerView exposes, that pause and
 * resume forward to, and that unloadInternal releases.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import androidx.annotation.RestrictTo
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class MintegralBanner : BannerAd() {
    private var mbBannerView: MBBannerView? = null

    override fun getBannerView(): View? {
        return mbBannerView
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {
        // Initialization and parsing of adId come first. On Error the failure is reported at once,
        // and false tells the caller that no load was started.
        return when (val result = MintegralHelper.initAndExtractMintegralValues(this.activity.application, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }
            is ActionResult.Success -> {
                // Mintegral banner types: 4 for 320x50, 1 for 320x100, 2 for 300x250
                val mintegralBannerSize = when (size) {
                    // 320x53 has no type of its own, so it shares type 4 with 320x50.
                    BannerSize.Banner320x50, BannerSize.Banner320x53 -> com.mbridge.msdk.out.BannerSize(4, 0, 0)
                    BannerSize.Banner320x100 -> com.mbridge.msdk.out.BannerSize(1, 0, 0)
                    BannerSize.Banner300x250 -> com.mbridge.msdk.out.BannerSize(2, 0, 0)
                    else -> {
                        notifyListenerThatAdFailedToLoad("unsupported size")
                        // This return exits loadInternal itself, so no view is created for any
                        // other size.
                        return false
                    }
                }
                mbBannerView = MBBannerView(activity).apply {
                    init(mintegralBannerSize, result.value.placementId, result.value.unitId)
                    setRefreshTime(0)
                    setBannerAdListener(createBannerAdListener())
                    load()
                }
                // true only means the load request was sent. Success or failure arrives later
                // through onLoadSuccessed or onLoadFailed.
                true
            }
        }
    }

    override fun pause() {
        super.pause()
        mbBannerView?.onPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        mbBannerView?.onResume()
    }

    override fun unloadInternal() {
        mbBannerView?.release()
        // Clearing the field makes getBannerView return null, and it keeps pause and resume from
        // reaching a released view.
        mbBannerView = null
    }

    private fun createBannerAdListener(): BannerAdListener {
        return object : BannerAdListener{
            override fun onLoadFailed(p0: MBridgeIds?, p1: String?) {
                notifyListenerThatAdFailedToLoad(p1)
            }

            override fun onLoadSuccessed(p0: MBridgeIds?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onLogImpression(p0: MBridgeIds?) {
                // ignored
            }

            override fun onClick(p0: MBridgeIds?) {
                // The pause notification is sent before the click is reported.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onLeaveApp(p0: MBridgeIds?) {
                // ignored
            }

            override fun showFullScreen(p0: MBridgeIds?) {
                // ignored
            }

            override fun closeFullScreen(p0: MBridgeIds?) {
                // ignored
            }

            override fun onCloseBanner(p0: MBridgeIds?) {
                // ignored
            }

        }

    }

    override fun getAdditionalInfo(): String? {
        // If no view exists, the interpolation yields the text creativeId:null rather than a null
        // result.
        return "creativeId:${mbBannerView?.creativeIdWithUnitId}"
    }
}
