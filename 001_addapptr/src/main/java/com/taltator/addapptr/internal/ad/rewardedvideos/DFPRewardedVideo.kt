/*
 * Loads and shows Google Ad Manager rewarded ads, with an optional Prebid demand request first.
 * loadInternal sets up MobileAds (init, mute, child-directed tag) and builds the request. It then
 * either loads at once or calls requestAdFromPrebid, which races the Prebid fetch against a 3500
 * ms timer. prebidRequestStatus lets only the first of the two start RewardedAd.load. The load
 * callback stores rewardedAd and attaches verification options, the full-screen callback and the
 * paid-event listener. showInternal and unloadInternal then act on that stored ad.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
import com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper.PrebidRequestStatus
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer

import org.prebid.mobile.RewardedVideoAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoBaseAdUnit

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class DFPRewardedVideo : RewardedVideoAd() {
    /**
     * Set only in onAdLoaded and cleared by unloadInternal; while null, showInternal returns
     * false.
     */
    private var rewardedAd: RewardedAd? = null
    private var prebidTimeout: Timer? = null
    /**
     * Moves to REQUESTED on each Prebid request, then to RESPONDED or TIMEOUT depending on whether
     * the fetch result or the timer comes first.
     */
    private var prebidRequestStatus = PrebidRequestStatus.IDLE
    /**
     * Returns true once show is called. Pause and shown are reported later by the full-screen
     * callback's onAdShowedFullScreenContent.
     */
    override fun showInternal(): Boolean {
        rewardedAd?.let { ad ->
                ad.show(activity, createOnUserEarnedRewardListener())
                return true
        } ?: run { return false }
    }

    /**
     * Always returns true; success or failure is reported through the load callback.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String): Boolean {
        // Add the child account ID to the ad ID if needed
        val enhancedAdId = DFPHelper.addChildAccountIdToKey(adId)

        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)

        // Starts from the current request configuration, so only the child-directed tag changes
        // and other settings are kept.
        MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTagForChildDirectedTreatment(
                if (ChildNetworkStopList.isChildDirected) TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                else TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            )
            .build()
            .let {
                MobileAds.setRequestConfiguration(it)
            }

        // This same request object goes to the Prebid fetch and then to RewardedAd.load.
        val request = DFPHelper.getAdRequest(targetingInformation)

        // Chain Logic to load prebid adRequest , and then ad
        val prebidAdUnitId = PrebidHelper.initAndExtractAdUnit(activity.applicationContext, config.extraInfo)
        // A null unit ID means config.extraInfo carries no Prebid data.
        if (prebidAdUnitId != null) {
            requestAdFromPrebid(request, prebidAdUnitId, activity, enhancedAdId)
        } else {
            // There is no Prebid data, we skip it to load Regular ad.
            RewardedAd.load(
                activity.applicationContext,
                enhancedAdId,
                request,
                createRewardedAdLoadCallback()
            )
        }

        return true
    }

    // region Prebid Managment
    // Prebid logic, to handle timeout
    private fun requestAdFromPrebid(
        request: AdManagerAdRequest,
        prebidAdUnitId: String,
        activityContext: Activity,
        enhancedAdId: String,
    ) {
        // Stops a timer left by an earlier request so it cannot start a second load.
        prebidTimeout?.stop()
        prebidTimeout = Timer(
            3500L,
            {
                // Loads without Prebid data unless the fetch already answered. TIMEOUT then tells
                // the late fetch callback not to load again.
                if (prebidRequestStatus != PrebidRequestStatus.RESPONDED) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Prebid request timed out."))
                    }
                    prebidRequestStatus = PrebidRequestStatus.TIMEOUT
                    RewardedAd.load(
                        activityContext.applicationContext,
                        enhancedAdId,
                        request,
                        createRewardedAdLoadCallback()
                    )
                }
            },
            false,
            false
        )
            .also { it.start() }

        // Set before fetchDemand so a fast response finds REQUESTED rather than IDLE.
        prebidRequestStatus = PrebidRequestStatus.REQUESTED
        // Load Prebid ad
        RewardedVideoAdUnit(prebidAdUnitId)
            .also {
                it.parameters = VideoBaseAdUnit.Parameters().also {
                    parameters ->
                    parameters.mimes = listOf("video/x-flv", "video/mp4")
                    // Playback method follows the mute setting, so Prebid demand matches what the
                    // ad will actually do.
                    if (isMuteVideoAds) {
                        parameters.playbackMethod = listOf(Signals.PlaybackMethod.AutoPlaySoundOff)
                    } else {
                        parameters.playbackMethod = listOf(Signals.PlaybackMethod.AutoPlaySoundOn)
                    }
                    parameters.protocols = listOf(
                        Signals.Protocols.VAST_2_0,
                        Signals.Protocols.VAST_3_0
                    )
                }
            }.fetchDemand(request) { resultCode ->
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Prebid result code: $resultCode"))
                }

                // Make sure to fire request to Google, only if Prebid has not timed out
                prebidTimeout?.destroy()
                // The timer has already started the load, so a late response is only logged.
                if (prebidRequestStatus == PrebidRequestStatus.TIMEOUT) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Got prebid response for timed out request"))
                    }
                } else {
                    prebidRequestStatus = PrebidRequestStatus.RESPONDED
                    RewardedAd.load(
                        activityContext.applicationContext,
                        enhancedAdId,
                        request,
                        createRewardedAdLoadCallback()
                    )
                }
            }
    }
    // endregion

    override fun unloadInternal() {
        // Detaching the callback keeps events from a dropped ad away from the listener.
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
    }

    private fun createRewardedAdLoadCallback(): RewardedAdLoadCallback {
        return object: RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                super.onAdLoaded(ad)
                rewardedAd = ad
                // Set information about user for server side verification
                info?.let {
                    val serverSideVerificationOptions = ServerSideVerificationOptions.Builder().apply {
                        it.customString?.let { customString ->
                            setCustomData(customString)
                        }
                        setUserId(it.userId)
                    }
                    rewardedAd?.setServerSideVerificationOptions(serverSideVerificationOptions.build())
                }
                // Attached before the loaded notification, so it is in place by the time the
                // listener learns the ad is ready.
                rewardedAd?.fullScreenContentCallback = createFullScreenContentCallback()
                notifyListenerThatAdWasLoaded()
                rewardedAd?.onPaidEventListener = OnPaidEventListener { adValue: AdValue ->
                    val revenue = adValue.valueMicros.toDouble() / 1000
                    val currency = adValue.currencyCode
                    val precision = GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                    notifyListenerNetworkImpression(AATKitNetworkImpression(revenue, currency, precision))
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    private fun createOnUserEarnedRewardListener(): OnUserEarnedRewardListener {
        // The int amount is sent as text, for example 10 becomes "10".
        return OnUserEarnedRewardListener { rewardItem ->
            val type = rewardItem.type
            val amount = rewardItem.amount
            notifyListenerThatUserEarnedIncentive(AATKitReward(type!!, amount.toString()))
        }
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object: FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                // A failure to show is reported through the failed-to-load notification.
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    // Report the Google response ID as the creative ID
    override fun getAdditionalInfo(): String? {
        // Gives "creativeId:null" when no ad is loaded or it has no response info.
        return "creativeId:${rewardedAd?.responseInfo?.responseId}"
    }
}
