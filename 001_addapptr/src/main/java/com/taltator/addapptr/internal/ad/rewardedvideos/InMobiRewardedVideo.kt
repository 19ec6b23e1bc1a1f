/*
 * Uses an InMobi interstitial as a rewarded video. A load splits the adId on colons, takes the
 * account ID and a numeric placement ID, initializes the SDK and targeting, and only builds and
 * loads the interstitial if the helper then reports the SDK as initialised. Content URL and
 * keywords are applied before loading. The event listener records the creative ID read by
 * getAdditionalInfo and forwards rewards, display events, failures and the first click of each
 * load. Unloading drops the interstitial and resets the click guard.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class InMobiRewardedVideo : RewardedVideoAd() {
    private var interstitial: InMobiInterstitial? = null
    /**
     * Makes sure only the first click after a load is reported; unloadInternal resets it.
     */
    private var wasClicked = false
    /**
     * Set when a load succeeds and read by getAdditionalInfo; unloading does not clear it.
     */
    private var creativeId: String? = null

    override fun showInternal(): Boolean {
        interstitial?.let {
            // If the interstitial is not ready, nothing is shown; the pause and shown
            // notifications come from onAdDisplayed, not from here.
            if (it.isReady) {
                it.show()
                return true
            }
        }
        return false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        val parts = adId.split(":")
        // For example, "p:abc:123" splits into three parts, giving account "abc" and placement
        // "123"; parts after the third are ignored, and fewer than three log a warning (when WARN
        // is loggable) and fail the load.
        if (parts.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "not enough arguments for InMobi config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }
        // adId format: <prefix>:<publisherId>:<placementId>
        val accountId = parts[1]
        val placementId = parts[2]

        val placementIdLong: Long
        try {
            // A placement such as "12a" throws NumberFormatException, which is reported with its
            // message and ends the load before any SDK initialization.
            placementIdLong = placementId.toLong()
        } catch (e: NumberFormatException) {
            notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi fullscreen ad: " + e.message)
            return false
        }

        InMobiHelper.initInMobiSDK(activity, accountId)
        InMobiHelper.prepareUserTargeting(targetingInformation)

        // Initialization is requested just above, but if the helper still reports not initialised,
        // the load fails with "not yet ready" and is not retried here.
        if (InMobiHelper.isInitialised()) {
            // Location is passed when consent is not required, when the consent string is version
            // 2, or when InMobi's non-IAB consent is not WITHHELD, and only if LocationUtils
            // returns a location.
            if (!ConsentHelper.isConsentRequired() || ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 || ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) != NonIABConsent.WITHHELD) {
                LocationUtils.getLocation()?.let { location ->
                    InMobiSdk.setLocation(location)
                }
            }

            interstitial = InMobiInterstitial(activity, placementIdLong, createListener()).also { ad ->
                targetingInformation?.contentTargetingUrl?.let { contentTargetingUrl ->
                    ad.setContentUrl(contentTargetingUrl)
                }
                // Keywords are comma-joined, so ["sport", "news"] becomes "sport,news"; an empty
                // list sets none.
                targetingInformation?.userTargeting?.keywords?.let { keywords ->
                    if (keywords.isNotEmpty()) {
                        ad.setKeywords(keywords.joinToString(","))
                    }
                }
                // load() runs inside also, after the content URL and keywords are set, so both
                // apply to this request.
                ad.load()
            }
            return true
        } else {
            notifyListenerThatAdFailedToLoad("InMobi SDK is not yet ready.")
            return false
        }
    }

    private fun createListener(): InterstitialAdEventListener {
        return object: InterstitialAdEventListener() {
            override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
                notifyListenerThatAdFailedToLoad(inMobiAdRequestStatus.message)
            }

            override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                creativeId = adMetaInfo.creativeID
                notifyListenerThatAdWasLoaded()
            }

            override fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, map: Map<Any?, Any?>) {
                // Values are converted with toString, so a missing "name" or "value" key arrives
                // as the text "null".
                notifyListenerThatUserEarnedIncentive(AATKitReward(map["name"].toString(), map["value"].toString()))
            }

            override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
                // A display failure is reported through the load-failure notification.
                notifyListenerThatAdFailedToLoad("Faild to display ad")
            }

            override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any?, Any?>) {
                if (!wasClicked) {
                    wasClicked = true
                    notifyListenerThatAdWasClicked()
                }
            }
        }
    }

    override fun unloadInternal() {
        // Resetting wasClicked lets the next loaded ad report its own first click.
        interstitial = null
        wasClicked = false
    }

    override fun getAdditionalInfo(): String? {
        // Before any successful load this returns "creativeId:null".
        return "creativeId:$creativeId"
    }
}
