/*
 * Wraps a Facebook Audience Network rewarded video in the library's rewarded-video contract. A
 * load first checks stored GDPR consent, initializes the network SDK if it is not yet initialized,
 * and then starts an asynchronous load. That load's listener forwards load, error, click and
 * completion events to the inherited notify methods. Showing only proceeds once the SDK reports
 * the ad as loaded, and unloading destroys the SDK object.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import androidx.annotation.RestrictTo
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.RewardedVideoAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.RewardedVideoAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class FacebookRewardedVideo : RewardedVideoAd() {
    private var rewardedVideo: com.facebook.ads.RewardedVideoAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // When consent is required and Facebook's non-IAB consent is WITHHELD, the load fails at
        // once and no SDK object is created; any other consent value lets the load continue.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
            return false
        }

        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }

        // Returning true afterwards only means the request was started; success or failure arrives
        // later through the listener.
        rewardedVideo = com.facebook.ads.RewardedVideoAd(activity, adId).apply {
            loadAd(
                buildLoadAdConfig()
                    .withAdListener(createRewardedVideoListener())
                    .build()
            )
        }
        return true
    }

    private fun createRewardedVideoListener(): RewardedVideoAdListener {
        return object : RewardedVideoAdListener {
            override fun onRewardedVideoCompleted() {
                // Completion reports a null reward, so no name or amount reaches listeners for
                // this network.
                notifyListenerThatUserEarnedIncentive(null)
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ignored
            }

            override fun onRewardedVideoClosed() {
                // Ignored
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Every SDK error goes through the load-failure notification, whatever stage it
                // happens at.
                notifyListenerThatAdFailedToLoad(adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdClicked(ad: Ad) {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun showInternal(): Boolean {
        rewardedVideo?.let {
            // The pause and shown notifications go out before show() is called, so listeners hear
            // of the ad before the SDK takes over the screen.
            if (it.isAdLoaded) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                it.show()
                return true
            }
        }
        return false
    }

    override fun unloadInternal() {
        rewardedVideo?.destroy()
    }
}
