/*
 * Loads and shows AppLovin incentivized interstitials through the RewardedVideoAd base class.
 * loadInternal splits the ad ID, starts the SDK asynchronously, and in the init callback claims
 * either a zone ID through AppLovinHelper or the single class-wide zone-less slot, then preloads.
 * Results arrive later through the load listener. showInternal attaches reward and click
 * listeners. unloadInternal gives back whichever claim this instance made, so the companion flag
 * and AppLovinHelper's zone set stay shared across all instances in the process.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity

import androidx.annotation.RestrictTo

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppLovinHelper

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AppLovinRewardedVideo : RewardedVideoAd() {
    /**
     * Created only inside the init callback, so it stays null until then, or for good when the
     * zone claim fails; showInternal then returns false.
     */
    private var myIncent: AppLovinIncentivizedInterstitial? = null
    private var ad: AppLovinAd? = null
    /**
     * Never reset in this class, so at most one click is reported per instance.
     */
    private var adWasClicked = false
    /**
     * Set only after AppLovinHelper accepts the claim, so unloadInternal releases only zones this
     * instance really registered.
     */
    private var zoneId: String? = null
    /**
     * Marks this instance as owner of the companion flag, so unloading a different instance cannot
     * clear a slot it never took.
     */
    private var holdsSlotWithoutZoneId = false

    /**
     * Returns true at once; the real outcome reaches the listener from the callbacks. Example:
     * "abc:zone1" gives sdkKey "abc" and zoneId "zone1", "abc" gives no zone, and "a:b:c" uses "a"
     * and "b" and ignores the rest.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val sdkKey: String
        val zoneId: String?

        // Ad ID format: "sdkKey" or "sdkKey:zoneId"
        adId.split(":").apply {
            if (size >= 2) {
                sdkKey = get(0)
                zoneId = get(1)
            } else {
                sdkKey = get(0)
                zoneId = null
            }
        }

        val applovinSDKConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity).build()

        val sdk = AppLovinSdk.getInstance(activity)
        // All settings, zone claims and preloading wait for SDK initialization to finish.
        sdk.initialize(applovinSDKConfig) { sdkConfig ->
            // Set user ID
            info?.userId?.run {
                // The userId from info wins; the targeting user ID is used only when info or its
                // userId is null.
                sdk.settings.userIdentifier = info?.userId
            } ?: run {
                targetingInformation?.userTargeting?.userID?.run {
                    sdk.settings.userIdentifier = targetingInformation?.userTargeting?.userID
                }
            }

            sdk.settings.isMuted = isMuteVideoAds

            // This checks the local value; the field is assigned only after the claim below
            // succeeds.
            if (zoneId != null) {
                // Try to preload rewarded video ad with the given zoneId
                // addZoneIdInUse returns false when another ad already holds this zone ID.
                if (!AppLovinHelper.addZoneIdInUse(zoneId)) {
                    // The same zoneId cannot be used by two ads at a time
                    notifyListenerThatAdFailedToLoad("zoneId already in use")
                    return@initialize
                }
                this.zoneId = zoneId
                myIncent = AppLovinIncentivizedInterstitial.create(zoneId, sdk)
            } else {
                myIncent = AppLovinIncentivizedInterstitial.create(sdk)
                // The companion flag is shared by every instance, so a second zone-less load fails
                // until the holder unloads.
                if (usedRewardedVideoWithoutZoneId) {
                    // We can have only one ad without zoneId at a time
                    notifyListenerThatAdFailedToLoad("AppLovin rewarded video is already used without zoneId")
                    return@initialize
                }
                usedRewardedVideoWithoutZoneId = true
                holdsSlotWithoutZoneId = true
                myIncent = AppLovinIncentivizedInterstitial.create(sdk)
            }
            // The outcome of the preload is delivered to the listener built in
            // createAdLoadListener.
            myIncent?.preload(createAdLoadListener())
        }
        return true
    }
    private fun createAdLoadListener(): AppLovinAdLoadListener {
        return object: AppLovinAdLoadListener {
            override fun failedToReceiveAd(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code $errorCode")
            }

            override fun adReceived(loadedAd: AppLovinAd) {
                ad = loadedAd
                notifyListenerThatAdWasLoaded()
            }
        }
    }
    private fun createAdClickListener(): AppLovinAdClickListener {
        return object: AppLovinAdClickListener {
            override fun adClicked(ad: AppLovinAd) {
                if (!adWasClicked) {
                    adWasClicked = true
                    // Report the click only once per ad
                    notifyListenerThatAdWasClicked()
                }
            }
        }
    }

    /**
     * Returns false only when nothing was created. Pause and shown are reported right after the
     * show call, not from an SDK callback.
     */
    override fun showInternal(): Boolean {
        myIncent?.let {
            it.show(activity, createRewardListener(), null, null, createAdClickListener())
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        } ?: run { return false }

        return true
    }

    private fun createRewardListener(): AppLovinAdRewardListener {
        return object: AppLovinAdRewardListener {
            /**
             * Over-quota, failed-validation and rejected outcomes send no notification.
             */
            override fun userOverQuota(appLovinAd: AppLovinAd, map: MutableMap<String, String>?) {
            }

            override fun validationRequestFailed(appLovinAd: AppLovinAd, p1: Int) {
            }

            override fun userRewardRejected(appLovinAd: AppLovinAd, map: MutableMap<String, String>?) {
            }

            override fun userRewardVerified(appLovinAd: AppLovinAd, map: MutableMap<String, String>?) {
                // Reads the "currency" and "amount" keys, so a missing key becomes the text
                // "null". A null map sends a null reward.
                val reward = map?.let {
                    AATKitReward(it["currency"].toString(), it["amount"].toString())
                }
                notifyListenerThatUserEarnedIncentive(reward)
            }
        }
    }

    override fun unloadInternal() {
        zoneId?.let {
            // Remove zone id we used for the now destroyed ad
            AppLovinHelper.removeZoneIdInUse(it)
            // Clearing the field makes a repeated unload skip this release.
            zoneId = null
        } ?: run {
            // Release the zone-less rewarded video
            if (holdsSlotWithoutZoneId) {
                usedRewardedVideoWithoutZoneId = false
                holdsSlotWithoutZoneId = false
            }
        }
    }

    companion object {
        /**
         * Process-wide flag: true while some instance holds the one zone-less ad.
         */
        private var usedRewardedVideoWithoutZoneId = false
    }
}
