/*
 * Adapts an InMobi interstitial to the FullscreenAd lifecycle. loadInternal parses the ad ID,
 * starts the SDK and targeting, then builds and loads one InMobiInterstitial. That interstitial's
 * listener reports load, display and click events back through the notify methods. showInternal
 * shows the interstitial only once it reports ready, and unloadInternal drops it and resets the
 * click flag so the next load starts clean. The creative ID captured on a successful load is
 * exposed through getAdditionalInfo.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class InMobiFullscreen : FullscreenAd() {
    private var interstitial: InMobiInterstitial? = null
    /**
     * Ensures at most one click is reported per loaded ad; it is reset only in unloadInternal.
     */
    private var wasClicked = false
    /**
     * Set when a load succeeds; until then getAdditionalInfo yields "creativeId:null".
     */
    private var creativeId: String? = null

    /**
     * Returns false when nothing is loaded or the ad is not ready yet, so the caller learns that
     * nothing was shown.
     */
    override fun showInternal(): Boolean {
        interstitial?.let {
            if (it.isReady) {
                it.show()
                return true
            }
        }
        return false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // The ad ID is colon separated: index 0 is skipped, index 1 is the publisher ID and index
        // 2 the numeric placement. For example, "x:pub:123" gives publisher "pub" and placement
        // 123, and any parts after the third are ignored.
        val adIdParts = adId.split(":").toTypedArray()
        if (adIdParts.size >= 3) {
            val publisherId = adIdParts[1]
            val placementId = adIdParts[2]
            val inMobiAdId: Long
            try {
                inMobiAdId = placementId.toLong()
            } catch (e: NumberFormatException) {
                // A non-numeric placement fails the load before the SDK is touched.
                notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi fullscreen ad: ${e.message}")
                return false
            }
            // Initialisation is not awaited, so if the SDK is not initialised by the check below,
            // the load fails with "not yet ready" instead of waiting.
            InMobiHelper.initInMobiSDK(activity, publisherId)
            InMobiHelper.prepareUserTargeting(targetingInformation)
            val isInitialised = InMobiHelper.isInitialised()
            return if (isInitialised) {
                // Location is passed only when consent is not required, the consent string is
                // version 2, or InMobi consent is not withheld; otherwise the SDK gets no location
                // from this code.
                if (!ConsentHelper.isConsentRequired || ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 || ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) != NonIABConsent.WITHHELD) {
                    LocationUtils.getLocation()?.let {
                        InMobiSdk.setLocation(it)
                    }
                }
                // A new listener is created for each load and closes over this object, so its
                // callbacks update this object's state.
                interstitial = InMobiInterstitial(activity, inMobiAdId, createListener()).apply {
                    targetingInformation?.contentTargetingUrl?.let {
                        setContentUrl(it)
                    }
                    // Keywords are sent as one comma-joined string, so ["a","b"] becomes "a,b"; an
                    // empty list sets nothing.
                    targetingInformation?.userTargeting?.keywords?.let { keywords ->
                        if (keywords.isNotEmpty()) {
                            setKeywords(keywords.joinToString(","))
                        }
                    }
                    load()
                }
                // True means a load request was issued; the result arrives later through the
                // listener.
                true
            } else {
                notifyListenerThatAdFailedToLoad("InMobi SDK is not yet ready.")
                false
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "not enough arguments for InMobi config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }
    }

    private fun createListener(): InterstitialAdEventListener {
        return object : InterstitialAdEventListener() {
            override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
                notifyListenerThatAdFailedToLoad(inMobiAdRequestStatus.message)
            }

            override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                creativeId = adMetaInfo.creativeID
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
                // A display failure is reported through the load-failure path.
                notifyListenerThatAdFailedToLoad("Faild to display ad")
            }

            override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                // Pause is notified before the shown event.
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
                if (!wasClicked) {
                    wasClicked = true
                    notifyListenerThatAdWasClicked()
                }
            }

            override fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
            }
        }
    }

    override fun unloadInternal() {
        // With the reference cleared, showInternal returns false until the next load.
        interstitial = null;
        wasClicked = false
    }

    override fun getAdditionalInfo(): String? {
        return "creativeId:$creativeId"
    }
}
