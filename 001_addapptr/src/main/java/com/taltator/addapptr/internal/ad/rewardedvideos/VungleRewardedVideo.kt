/*
 * Loads and plays a rewarded video through the Vungle SDK. loadInternal asks VungleHelper to make
 * a request; on success it creates a RewardedAd for the returned placement, attaches the listener
 * from createBaseAdListener, applies a user id and calls load. Most listener callbacks act only
 * when the ad's placement matches the stored placementId. showInternal plays only an ad that
 * reports it can play, and unloadInternal detaches the listener and drops the ad.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

class VungleRewardedVideo : RewardedVideoAd() {

    /**
     * Assigned in the request success callback and cleared by unloadInternal; showInternal and
     * getAdditionalInfo read it.
     */
    private var rewardedVideoAd: RewardedAd? = null
    private var placementId: String? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // The load result is makeRequest's return value; the outcome of the ad load itself arrives
        // later through onAdLoaded or onAdFailedToLoad.
        return VungleHelper.makeRequest(
            activity,
            adId,
            object : VungleHelper.LoadListener {
                override fun onSucceeded(placementId: String) {
                    this@VungleRewardedVideo.placementId = placementId
                    rewardedVideoAd = RewardedAd(activity, placementId, AdConfig()).apply {
                        adListener = createBaseAdListener()
                        // The user id from info takes precedence; the targeting user ID is tried
                        // only when the info chain yields null.
                        this@VungleRewardedVideo.info?.userId?.let { setUserId(it) }
                            ?: this@VungleRewardedVideo.targetingInformation?.userTargeting?.userID?.let { setUserId(it) }
                        // The listener and user id are set before load is called, so the load
                        // callbacks reach createBaseAdListener's handlers.
                        load()
                    }
                }

                override fun onFailed(reason: String) {
                    notifyListenerThatAdFailedToLoad(reason)
                }
            })
    }

    private fun createBaseAdListener(): RewardedAdListener {
        return object : RewardedAdListener {
            override fun onAdEnd(baseAd: BaseAd) {
                if (placementId.equals(baseAd.placementId)) {
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }

            override fun onAdClicked(baseAd: BaseAd) {
                if (placementId.equals(baseAd.placementId)) {
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onAdLeftApplication(baseAd: BaseAd) {}

            override fun onAdStart(baseAd: BaseAd) {
                if (placementId.equals(baseAd.placementId)) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdIsShown()
                }
            }

            override fun onAdImpression(baseAd: BaseAd) {}

            override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
                if (placementId.equals(baseAd.placementId)) {
                    notifyListenerThatAdFailedToLoad(adError.localizedMessage)
                }
            }

            override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
                if (placementId.equals(baseAd.placementId)) {
                    // A playback failure is reported through the load-failure notification, with
                    // the text prefixed by "Failed to play: ".
                    notifyListenerThatAdFailedToLoad("Failed to play: ${adError.localizedMessage}")
                }
            }

            override fun onAdLoaded(baseAd: BaseAd) {
                // The else branch runs both when the ad cannot play and when the placement
                // differs, so a loaded ad for another placement is reported here as a failure.
                if (baseAd.canPlayAd() && placementId.equals(baseAd.placementId)) {
                    notifyListenerThatAdWasLoaded()
                } else {
                    notifyListenerThatAdFailedToLoad("Vungle rewardedVideo ad cannot play")
                }
            }

            override fun onAdRewarded(baseAd: BaseAd) {
                if (placementId.equals(baseAd.placementId)) {
                    notifyListenerThatUserEarnedIncentive(null)
                }
            }
        }
    }

    override fun showInternal(): Boolean {
        // Requires a stored placement and canPlayAd() == true; with no ad, the ?. call yields
        // null, the comparison fails and false is returned.
        return if (placementId != null &&
            rewardedVideoAd?.canPlayAd() == true
        ) {
            rewardedVideoAd?.play()
            true
        } else false
    }

    override fun unloadInternal() {
        // The listener is detached before the reference is dropped, so the released ad's callbacks
        // no longer reach this instance.
        rewardedVideoAd?.adListener = null
        rewardedVideoAd = null
    }

    override fun getAdditionalInfo(): String? {
        // With no ad loaded, the concatenation gives "creativeId:null".
        return "creativeId:" + rewardedVideoAd?.creativeId
    }
}
