/*
 * Adapts the Mintegral SDK to the FullscreenAd lifecycle, serving either a splash (app-open) ad or
 * a new-style interstitial depending on the extra info in the parsed config. loadInternal
 * initialises the SDK through MintegralHelper and creates only one of the two handlers, attaching
 * listeners that turn SDK callbacks into the base class's notify calls. showInternal, pause,
 * resume, getAdditionalInfo and unloadInternal then act on whichever handler is non-null, so they
 * have no effect until a load has succeeded.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class MintegralFullscreen : FullscreenAd() {
    /**
     * Set only on the interstitial path; a single loadInternal call creates just one of the two
     * handlers.
     */
    private var mbNewInterstitialHandler: MBNewInterstitialHandler? = null
    private var mbSplashHandler: MBSplashHandler? = null

    /**
     * Checks the interstitial handler first, then the splash handler, and returns false when
     * neither exists or is ready; only the splash handler needs the activity to show.
     */
    override fun showInternal(): Boolean {
        mbNewInterstitialHandler?.let {
            if (it.isReady) {
                it.show()
                return true
            }
        }

        mbSplashHandler?.let {
            if (it.isReady) {
                it.show(activity)
                return true
            }
        }
        return false
    }

    /**
     * Returns false only when SDK init or key extraction fails, after reporting the message; true
     * means a request was started and its outcome arrives later through the listeners.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // The application is taken from the ad's own activity, not from the passed one
        return when (val result = MintegralHelper.initAndExtractMintegralValues(this.activity.application, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }
            is ActionResult.Success -> with(result.value) {
                // App-open configs use the splash handler, which starts with preLoad rather than
                // load.
                if (MintegralHelper.isAppOpen(config.extraInfo)) {
                    mbSplashHandler = MBSplashHandler(placementId, unitId)
                    mbSplashHandler?.splashLoadListener = createSplashLoadListener()
                    mbSplashHandler?.splashShowListener = createSplashShowListener()
                    mbSplashHandler?.preLoad()
                } else {
                    mbNewInterstitialHandler = MBNewInterstitialHandler(
                        activity,
                        placementId,
                        unitId
                    )
                    // The mute setting is applied before load() starts the request.
                    mbNewInterstitialHandler?.playVideoMute(if (isMuteVideoAds) 1 else 2)
                    mbNewInterstitialHandler?.interstitialVideoListener =
                        createNewInterstitialListener()
                    mbNewInterstitialHandler?.load()
                }
                true
            }
        }
    }

    /**
     * Only the splash handler receives pause and resume forwarding; the interstitial handler is
     * not told about lifecycle changes.
     */
    override fun pause() {
        super.pause()
        mbSplashHandler?.onPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        mbSplashHandler?.onResume()
    }

    /**
     * The splash handler is destroyed before its reference is dropped, while the interstitial
     * handler is only released.
     */
    override fun unloadInternal() {
        mbNewInterstitialHandler = null
        mbSplashHandler?.onDestroy()
        mbSplashHandler = null
    }

    private fun createNewInterstitialListener() = object : NewInterstitialListener {
        override fun onResourceLoadSuccess(ids: MBridgeIds?) {}
        override fun onResourceLoadFail(ids: MBridgeIds?, reason: String?) =
            notifyListenerThatAdFailedToLoad(reason)
        // Closing maps to the fallback dismissal; the reward variant below is ignored.
        override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) =
            fallbackNotifyListenerThatAdWasDismissed()
        override fun onAdCloseWithNIReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}
        override fun onEndcardShow(ids: MBridgeIds?) {}
        override fun onVideoComplete(ids: MBridgeIds?) {}

        // Load success is reported from this callback, not from onResourceLoadSuccess, which does
        // nothing.
        override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
            notifyListenerThatAdWasLoaded()
        }

        // Pause-for-ad is sent before the shown notification, the same order the splash listener
        // uses.
        override fun onAdShow(ids: MBridgeIds?) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        // A show failure is reported through the load-failure path, as the splash onShowFailed
        // also does.
        override fun onShowFail(ids: MBridgeIds?, reason: String?) =
            notifyListenerThatAdFailedToLoad(reason)

        override fun onAdClicked(ids: MBridgeIds?) {
            notifyListenerThatAdWasClicked()
        }
    }

    private fun createSplashLoadListener() = object : MBSplashLoadListener {
        override fun isSupportZoomOut(ids: MBridgeIds?, campaign: Boolean) {}

        override fun onLoadSuccessed(ids: MBridgeIds?, id: Int) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onLoadFailed(ids: MBridgeIds?, reason: String?, id: Int) {
            notifyListenerThatAdFailedToLoad(reason)
        }
    }

    private fun createSplashShowListener() = object : MBSplashShowListener {
        override fun onAdTick(ids: MBridgeIds?, tick: Long) {}
        override fun onZoomOutPlayFinish(ids: MBridgeIds?) {}
        override fun onZoomOutPlayStart(ids: MBridgeIds?) {}

        override fun onShowSuccessed(ids: MBridgeIds?) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onShowFailed(ids: MBridgeIds?, reason: String?) {
            notifyListenerThatAdFailedToLoad(reason)
        }

        override fun onAdClicked(ids: MBridgeIds?) {
            notifyListenerThatAdWasClicked()
        }

        override fun onDismiss(mBridgeIds: MBridgeIds?, i: Int) {
            fallbackNotifyListenerThatAdWasDismissed()
        }
    }

    /**
     * Prefers the interstitial handler's creative id and falls back to the splash handler's; null
     * when neither handler exists, for example after unloadInternal.
     */
    override fun getAdditionalInfo(): String? =
        mbNewInterstitialHandler?.let {
            "creativeId:${it.creativeIdWithUnitId}"
        } ?: mbSplashHandler?.let {
            "creativeId:${it.creativeIdWithUnitId}"
        }
}
