/*
 * Wraps ironSource demand-only rewarded videos, where each SDK instance id can back only one ad
 * object at a time. Ownership is kept in the shared usedInstances map: loadInternal resolves an
 * instance id, applies targeting, and Loader.loadRV claims the id before the ad is requested. One
 * listener is registered for the whole class; each callback finds the owning object by instance id
 * and forwards the event to it. Closing an ad or calling unloadInternal drops the claim, so the id
 * can be loaded again.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal class IronSourceRewardedVideo : RewardedVideoAd() {
    /**
     * Set only after Loader accepted the load, so it names an instance that this object currently
     * owns in usedInstances.
     */
    private var instanceId: String? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // On an Error result, the return inside when leaves loadInternal itself with false, so
        // targeting and loading are skipped.
        val instanceId = IronSourceHelper.initAndExtractInstanceId(activity, adId).let {
            when (it) {
                is ActionResult.Error -> {
                    notifyListenerThatAdFailedToLoad(it.message)
                    return false
                }
                is ActionResult.Success -> it.value
            }
        }

        IronSourceHelper.setupTargeting(targetingInformation, info)
        // The id is kept only when the load went ahead; after a rejected duplicate the field stays
        // null, so this object's unload cannot remove another object's claim.
        return Loader.loadRV(activity, instanceId, this).also { willLoad ->
            if (willLoad) {
                this.instanceId = instanceId
            }
        }
    }

    override fun showInternal(): Boolean {
        var rewardedVideoShown = false
        // The result only says that show was requested for a ready ad; the opened and failed
        // events arrive later through the shared listener.
        if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
            rewardedVideoShown = true
        }
        return rewardedVideoShown
    }

    override fun unloadInternal() {
        // Releasing the map entry lets another object load for the same instance id.
        instanceId?.let { Loader.unload(it) }
        instanceId = null
    }

    /**
     * Ensures that at most one live object owns each instance id, through usedInstances.
     */
    private object Loader {
        fun loadRV(activity: Activity, instanceId: String, ironSourceRewardedVideo: IronSourceRewardedVideo): Boolean {
            // it is single-ad network - only one ad can exist for each instance
            if (usedInstances[instanceId] != null) {
                ironSourceRewardedVideo.notifyListenerThatAdFailedToLoad("ironSource RV ad already in use for instanceId: $instanceId")
                return false
            }
            // The claim is registered before the SDK load starts, so the listener's load callbacks
            // can find this object.
            usedInstances[instanceId] = ironSourceRewardedVideo
            // If the SDK already holds an ad for this instance, loaded is reported at once and no
            // new request is made.
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                ironSourceRewardedVideo.notifyListenerThatAdWasLoaded()
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(activity, instanceId)
            }
            // True means the ad is either already available or requested; a request's outcome
            // arrives through ironSourceListener.
            return true
        }

        fun unload(instanceId: String) {
            usedInstances.remove(instanceId)
        }
    }

    companion object {
        /**
         * Shared by all objects of this class; an entry lives from a successful loadRV until
         * unload or ad close.
         */
        private val usedInstances = mutableMapOf<String, IronSourceRewardedVideo>()

        /**
         * Callbacks for instance ids that have no entry in usedInstances are dropped by the safe
         * calls.
         */
        private val ironSourceListener = object : ISDemandOnlyRewardedVideoListener {
            override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
                usedInstances[instanceId]?.notifyListenerThatAdWasLoaded()
            }

            override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError?) {
                usedInstances[instanceId]?.notifyListenerThatAdFailedToLoad(error?.errorMessage)
            }

            override fun onRewardedVideoAdOpened(instanceId: String) {
                // The pause notification is sent before shown, in the same order that the other
                // adapters use.
                usedInstances[instanceId]?.notifyListenerPauseForAd()
                usedInstances[instanceId]?.notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError?) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage("IronSourceRewardedVideo", "Failed to show ad for instanceId: $instanceId, error: $error")
                    )
                }
                // the ad failed to show, so report it as dismissed
                usedInstances[instanceId]?.fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onRewardedVideoAdClicked(instanceId: String) {
                usedInstances[instanceId]?.notifyListenerThatAdWasClicked()
            }

            override fun onRewardedVideoAdRewarded(instanceId: String) {
                usedInstances[instanceId]?.notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onRewardedVideoAdClosed(instanceId: String) {
                // Closing releases the instance claim so that a later load for this id is not
                // rejected as already in use.
                usedInstances[instanceId]?.unloadInternal()
            }
        }

        init {
            // Registered once, when the companion is initialized, before any ad can use the
            // listener.
            IronSource.setISDemandOnlyRewardedVideoListener(ironSourceListener)
        }
    }
}
