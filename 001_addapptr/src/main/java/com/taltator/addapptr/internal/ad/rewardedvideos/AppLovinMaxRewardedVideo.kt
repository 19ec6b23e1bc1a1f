/*
 * Loads and shows AppLovin MAX rewarded video ads for the base rewarded class. loadInternal splits
 * the configured id into an SDK key and an ad unit, then initializes the SDK asynchronously. In
 * the completion callback it applies user and mute settings, claims the ad unit through
 * AppLovinMaxHelper, and creates and loads the MaxRewardedAd. A single listener object forwards
 * load, display, click and reward events. unloadInternal releases the claim, destroys the ad and
 * ends the wait for a reward, which shouldClearInteractionListener uses to decide whether the
 * interaction listener may be dropped.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinMaxHelper
import com.taltator.addapptr.internal.module.Logger

/**
 * AppLovin Max rewarded video ad implementation
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AppLovinMaxRewardedVideo : RewardedVideoAd() {

    /**
     * Created inside the SDK initialization callback, so it stays null until initialization
     * finishes and the claim succeeds.
     */
    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Filled from the loaded ad and reported by getAdditionalInfo.
     */
    private var creativeId: String? = null
    /**
     * Released by unloadInternal; stays null when the claim was rejected.
     */
    private var adUnitId: String? = null

    /**
     * While true, the UI interaction listener is kept so that it can still be
     * notified when the 'reward' callback arrives.
     */
    private var waitingForRewardCallback = false

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val ids = adId.split(":")

        // An id such as "key" with no colon fails immediately and returns false; "key:unit" gives
        // sdkKey "key" and adUnitId "unit".
        if (ids.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        AppLovinMaxRewardedVideo::class.java,
                        "Not enough arguments for AppLovinMax config! Check your network key configuration."
                    )
                )
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }

        val sdkKey = ids[0]
        val adUnitId = ids[1]

        val initConfig =
            AppLovinSdkInitializationConfiguration.builder(sdkKey, activity).setMediationProvider("max").build()

        val sdk = AppLovinSdk.getInstance(activity)
        // The returned true only means initialization started; the claim, ad creation and load all
        // happen in this callback.
        sdk.initialize(initConfig) { _ ->
            // Prefer the SSV user ID, fall back to the targeting user ID
            info?.userId?.let {
                sdk.settings.userIdentifier = info?.userId
            } ?: targetingInformation?.userTargeting?.userID?.let {
                sdk.settings.userIdentifier = targetingInformation?.userTargeting?.userID
            }
            // The settings object belongs to the shared SDK instance, and mute is reapplied on
            // each load.
            sdk.settings.isMuted = isMuteVideoAds

            // Confirm that this adUnitId is not already in use.
            if (!AppLovinMaxHelper.addUnitIdInUse(adUnitId)) {
                // A rejected claim ends the load without creating an ad.
                notifyListenerThatAdFailedToLoad("adUnitId already in use")
                return@initialize
            }
            // Kept only once claimed, so unload releases no claim another instance holds.
            this.adUnitId = adUnitId

            rewardedAd = MaxRewardedAd.getInstance(adUnitId, sdk, activity).apply {
                setListener(createMaxRewardedAdListener())
                loadAd()
            }
            // Keeps shouldClearInteractionListener false from here until unloadInternal resets the
            // flag.
            waitingForRewardCallback = true
        }
        return true
    }

    override fun showInternal(): Boolean {
        rewardedAd?.let { rewardedAd ->
            if (rewardedAd.isReady) {
                rewardedAd.showAd()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        // Releases the claim only for an ad unit this instance actually claimed.
        adUnitId?.let { AppLovinMaxHelper.removeUnitIdInUse(it) }
        rewardedAd?.destroy()
        rewardedAd = null
        waitingForRewardCallback = false
    }

    private fun createMaxRewardedAdListener(): MaxRewardedAdListener {
        return object : MaxRewardedAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                creativeId = maxAd.creativeId
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                notifyListenerThatAdFailedToLoad(error.message)
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            /**
             * Display failures and hidden events send nothing to the listener.
             */
            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                /* noop */
            }

            override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                notifyListenerThatUserEarnedIncentive(AATKitReward(maxReward.label, maxReward.amount.toString()))
                // The reward notification goes out first, because clearing the listener is posted
                // to run later on the handler.
                handler.post {
                    setInteractionListener(null) // The reward has been delivered, so the listener can be cleared
                }
            }

            override fun onAdHidden(maxAd: MaxAd) {
                /* noop */
            }

            override fun onAdClicked(maxAd: MaxAd) {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun shouldClearInteractionListener() = !waitingForRewardCallback

    /**
     * Yields "creativeId:null" until an ad has loaded.
     */
    override fun getAdditionalInfo(): String? =
        "creativeId:$creativeId"

}
