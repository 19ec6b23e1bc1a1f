/*
 * Loads and shows a Mintegral splash ad as an app-open ad through MBSplashHandler. loadInternal
 * gets placement and unit ids from MintegralHelper, builds the handler, attaches the listeners and
 * preloads. The listeners turn SDK events into base-class notifications. Show, pause, resume and
 * unload all act on the one handler field, which is null before a successful load and after
 * unload.
 */
package com.taltator.addapptr.internal.ad.appopen

import android.app.Activity
import com.taltator.addapptr.internal.ad.AppOpenAd
import com.taltator.addapptr.internal.ad.networkhelpers.MintegralHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds

class MintegralAppOpen : AppOpenAd() {

    private var mbSplashHandler: MBSplashHandler? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        val result = MintegralHelper.initAndExtractMintegralValues(this.activity.application, adId)
        // On Error the failure is reported and false returned with no handler created; on Success
        // true only means preloading started.
        return when (result) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }
            is ActionResult.Success -> {
                val mintegralValues = result.value
                mbSplashHandler = MBSplashHandler(mintegralValues.placementId, mintegralValues.unitId)
                // Listeners go on before preLoad so the load outcome reaches them.
                mbSplashHandler?.setSplashLoadListener(createSplashLoadListener())
                mbSplashHandler?.setSplashShowListener(createSplashShowListener())
                mbSplashHandler?.preLoad()
                true
            }
        }
    }

    /**
     * A handler that is still preloading is not ready, so this returns false.
     */
    override fun showInternal(): Boolean = if (mbSplashHandler != null && mbSplashHandler?.isReady == true) {
        mbSplashHandler?.show(activity)
        true
    } else {
        false
    }

    override fun unloadInternal() {
        mbSplashHandler?.onDestroy()
        mbSplashHandler = null
    }

    private fun createSplashLoadListener(): MBSplashLoadListener =
        object : MBSplashLoadListener {
            override fun onLoadSuccessed(ids: MBridgeIds?, reqType: Int) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onLoadFailed(ids: MBridgeIds?, message: String?, reqType: Int) {
                notifyListenerThatAdFailedToLoad(message)
            }

            override fun isSupportZoomOut(ids: MBridgeIds?, supported: Boolean) {
            }

        }


    private fun createSplashShowListener(): MBSplashShowListener =
        object : MBSplashShowListener {
            override fun onShowSuccessed(ids: MBridgeIds?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onShowFailed(ids: MBridgeIds?, message: String?) {
                // Show failures reuse the failed-to-load notification.
                notifyListenerThatAdFailedToLoad(message)
            }

            override fun onAdClicked(ids: MBridgeIds?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onDismiss(ids: MBridgeIds?, type: Int) {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            // Countdown ticks and zoom-out playback need no handling here.
            override fun onAdTick(ids: MBridgeIds?, millisUntilFinished: Long) {
            }

            override fun onZoomOutPlayStart(ids: MBridgeIds?) {
            }

            override fun onZoomOutPlayFinish(ids: MBridgeIds?) {
            }

        }

    /**
     * The base behaviour runs first, then the lifecycle change goes to the handler.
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
     * Null when no handler exists; otherwise the creative id tied to the handler's unit.
     */
    override fun getAdditionalInfo(): String? = mbSplashHandler?.let { "creativeId:${it.creativeIdWithUnitId}" }
}
