/*
 * Runs ironSource demand-only interstitials, where one shared SDK listener reports every event by
 * instance ID. The companion Loader maps each instance ID to the IronSourceFullscreen that loaded
 * it, so callbacks reach that owner and a given ID has at most one owner at a time. loadInternal
 * gets the ID from IronSourceHelper, registers through Loader, and keeps the ID only if the load
 * went ahead. showInternal and unloadInternal use the stored ID, and unloading removes the map
 * entry so the ID can be loaded again.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal class IronSourceFullscreen : FullscreenAd() {

    // In DemandOnly mode it's instanceId, not adId that needs to be used to load/show methods.
    // We need to hold onto it to pass it to such methods
    private var instanceId: String? = null


    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {

        // An Error result fails the load with the helper's message, and nothing is registered.
        val instanceIdResult = IronSourceHelper.initAndExtractInstanceId(activity, adId)
        return when (instanceIdResult) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(instanceIdResult.message)
                false
            }
            is ActionResult.Success -> {
                val instanceId = instanceIdResult.value
                IronSourceHelper.setupTargeting(targetingInformation)
                val willLoad = Loader.loadInterstitial(activity, instanceId, ironSourceFullscreen = this)
                // The ID is stored only when Loader accepted it, so an object rejected as a
                // duplicate never removes the entry owned by another object on unload.
                if (willLoad) this.instanceId = instanceId
                willLoad
            }
        }
    }

    override fun showInternal(): Boolean {
        // The mutable property is copied so the readiness check and the show call use the same
        // value.
        val instanceId = instanceId
        return if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
            IronSource.showISDemandOnlyInterstitial(instanceId)
            true
        } else {
            false
        }
    }

    override fun unloadInternal() {
        instanceId?.let {
            Loader.unload(it)
        }
        instanceId = null
    }

    private companion object Loader {
        /**
         * Shared by all objects. Entries are added in loadInterstitial and removed only through
         * unload, which also runs when the SDK reports the ad closed.
         */
        private val usedInstances = mutableMapOf<String, IronSourceFullscreen>()

        private val ironSourceListener = object : ISDemandOnlyInterstitialListener {
            override fun onInterstitialAdReady(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerThatAdWasLoaded()
            }

            override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
                usedInstances[instanceId]?.notifyListenerThatAdFailedToLoad(error?.errorMessage)
            }

            override fun onInterstitialAdOpened(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerPauseForAd()
                // Pause is notified before the shown event, both to the owner of this instance ID.
                usedInstances[instanceId]?.notifyListenerThatAdIsShown()
            }

            override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage("IronSourceFullscreen", "Failed to show ad for instanceId: $instanceId, error: $error"))
                }
                // A failed show is reported as a dismissal after logging, so the caller's flow
                // continues past the ad.
                usedInstances[instanceId]?.fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onInterstitialAdClicked(instanceId: String?) {
                usedInstances[instanceId]?.notifyListenerThatAdWasClicked()
            }

            override fun onInterstitialAdClosed(instanceId: String?) {
                // This ad instance is no longer usable so prematurely remove it from our pool of ads
                usedInstances[instanceId]?.unloadInternal()
            }
        }

        /**
         * Registering the shared listener when the companion initialises puts it in place before
         * loadInterstitial sends any load request.
         */
        init {
            IronSource.setISDemandOnlyInterstitialListener(ironSourceListener)
        }

        fun loadInterstitial(activity: Activity, instanceId: String, ironSourceFullscreen: IronSourceFullscreen): Boolean {
            // If another object already owns this instance ID, the new caller gets a load failure
            // and the existing entry is left untouched.
            usedInstances[instanceId]?.let {
                ironSourceFullscreen.notifyListenerThatAdFailedToLoad("ironSource fullscreen ad already in use for instanceId: $instanceId")
                return false
            }
            usedInstances[instanceId] = ironSourceFullscreen

            // An instance that is already ready is reported loaded at once, without a new request.
            if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
                ironSourceFullscreen.notifyListenerThatAdWasLoaded()
            } else {
                IronSource.loadISDemandOnlyInterstitial(activity, instanceId)
            }
            // Returns true in both branches, meaning the ID is now registered to this object.
            return true
        }

        fun unload(instanceId: String) {
            usedInstances.remove(instanceId)
        }
    }
}
