/*
 * Serves AATKit rewarded video through Google's rewarded adapter API, with one object acting both
 * as the adapter that loads and as the ad Google shows. Loading reads the config string from the
 * server parameters, initializes AATKit when needed, creates a rewarded placement and reloads it.
 * On success, the callback Google returns becomes the listener for open, reward, completion and
 * close events. Activity lifecycle callbacks are registered on the application on the first load.
 * The Activity-taking pause, resume and destroy methods forward to the shared AATKitAdmobAdapter,
 * and destroy also unregisters those callbacks.
 */
package com.taltator.addapptr.internal.googleadapter

import android.app.Activity
import android.app.Application
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdType
import com.taltator.addapptr.Placement
import com.taltator.addapptr.RewardedVideoPlacement
import com.taltator.addapptr.RewardedVideoPlacementListener

class AddapptrEventRewarded : Adapter(), MediationRewardedAd {
    private var rewardedVideoPlacement: RewardedVideoPlacement? = null
    private var loadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>? = null
    private var listener: MediationRewardedAdCallback? = null
    /**
     * Prevents registering the same lifecycle callbacks twice on the application; it is reset in
     * onDestroy.
     */
    private var callbacksRegistered = false
    private var serverParameter: String? = null
    private val activityCallbacks = AddapptrActivityLifecycleCallbacks(this)

    companion object {
        const val PARAMETER = "parameter"
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: MutableList<MediationConfiguration>
    ) {
        // Reports success immediately, since AATKit itself is initialized lazily on the first
        // load.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun getVersionInfo(): VersionInfo {
        return createVersionInfo(AATKitAdmobAdapter.getVersion())
    }

    override fun getSDKVersionInfo(): VersionInfo {
        return createVersionInfo(AATKitAdmobAdapter.getSdkVersion())
    }

    /**
     * Expects at least three dot-separated integers. "1.2.3" becomes VersionInfo(1, 2, 3) and
     * extra parts are ignored, while fewer parts or non-numeric ones throw.
     */
    private fun createVersionInfo(versionString: String): VersionInfo {
        val splits = versionString.split('.')
        val major = splits[0].toInt()
        val minor = splits[1].toInt()
        val micro = splits[2].toInt()
        return VersionInfo(major, minor, micro)
    }

    override fun loadRewardedAd(adConfiguration: MediationRewardedAdConfiguration,
                                adLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>) {
        registerActivityLifecycleCallbacks(adConfiguration.context)
        val serverParameter = adConfiguration.serverParameters.get(PARAMETER)
        // When the parameter is missing or not a String, nothing is loaded and the load callback
        // is neither stored nor invoked.
        if (serverParameter is String) {
            this.serverParameter = serverParameter
            loadCallback = adLoadCallback
            val configJson = AATKitAdmobAdapter.createConfigJson(serverParameter)
            AATKitAdmobAdapter.initializeIfNeeded(configJson, adConfiguration.context)
            val placementName = AATKitAdmobAdapter.getPlacementName(
                configJson,
                AdType.REWARDED
            )
            rewardedVideoPlacement = AATKit.createRewardedVideoPlacement(placementName)
            rewardedVideoPlacement?.setListener(createAATKitListener())
            rewardedVideoPlacement?.reload()
        }
    }

    private fun registerActivityLifecycleCallbacks(context: Context) {
        val application = context.applicationContext
        // Registration needs the Application. If the application context is not one, nothing is
        // registered and the flag stays false, so a later load can try again.
        if (!callbacksRegistered && application is Application) {
            application.registerActivityLifecycleCallbacks(activityCallbacks)
            callbacksRegistered = true
        }
    }

    override fun showAd(context: Context) {
        // show() yields null when no placement exists, and only an explicit false reports a show
        // failure.
        val showResponse = rewardedVideoPlacement?.show()
        if (showResponse == false) {
            listener?.onAdFailedToShow(AdError(1, "AATKit couldn't show ad", "mediation.example"))
        }
    }

    private fun createAATKitListener(): RewardedVideoPlacementListener {
        return object : RewardedVideoPlacementListener {
            override fun onUserEarnedIncentive(placement: Placement, aatKitReward: AATKitReward?) {
                // A missing AATKit reward still grants a default AddapptrRewardItem.
                val reward = aatKitReward?.let {
                    AddapptrRewardItem(it.name, it.value)
                }?: AddapptrRewardItem()
                listener?.onUserEarnedReward(reward)
            }

            override fun onPauseForAd(placement: Placement) {
                listener?.onAdOpened()
                listener?.onVideoStart()
            }

            override fun onResumeAfterAd(placement: Placement) {
                listener?.onVideoComplete()
                listener?.onAdClosed()
            }

            override fun onHaveAd(placement: Placement) {
                // onSuccess returns the callback for this ad's events, and storing it is what
                // enables every later listener call.
                listener = loadCallback?.onSuccess(this@AddapptrEventRewarded)
            }

            override fun onNoAd(placement: Placement) {
                loadCallback?.onFailure(
                    AdError(
                        1,
                        "AATKit couldn't load ad",
                        "mediation.example"
                    )
                )
            }
        }
    }

    fun onResume(activity: Activity) {
        AATKitAdmobAdapter.resume(activity)
    }

    fun onPause(activity: Activity) {
        AATKitAdmobAdapter.pause(activity)
    }

    /**
     * Unregistering and clearing the flag lets a later load register the callbacks again.
     */
    fun onDestroy(activity: Activity) {
        AATKitAdmobAdapter.destroy()
        val application = activity.application
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(activityCallbacks)
            callbacksRegistered = false
        }
    }
}
