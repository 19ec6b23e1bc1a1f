/*
 * Rewarded video placement built on the fullscreen placement base. Setting its listener also
 * installs the same object as the display, have-ad and no-ad listener. SSV info stored through
 * setRewardedAdSSVInfo is pushed into each RewardedVideoAd as it starts loading. Earned incentives
 * are forwarded to the listener after the base handling. getDebugInfo reports the placement with a
 * zero banner reload interval.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdType
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.RewardedVideoPlacement
import com.taltator.addapptr.RewardedVideoPlacementListener
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

class RewardedVideoPlacementImplementation(name: String) :
    FullscreenPlacementAbstract(
        name, AdType.REWARDED
    ),
    RewardedVideoPlacement {
    override val adType: AdType
        get() = AdType.REWARDED

    /**
     * The value is read only when an ad begins loading, so a change reaches only ads that start
     * loading afterwards.
     */
    private var rewardedAdSSVInfo: RewardedAdSSVInfo? = null
    override var listener: RewardedVideoPlacementListener? = null
        set(value) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Setting listener $value for rewarded video placement $realName(reporting name: $reportingName)."
                    )
                )
            }
            // One assignment fills three base-class listener slots; assigning null clears all of
            // them.
            field = value
            this.adDisplayListener = value
            this.haveAdListener = value
            this.noAdListener = value
        }

    override fun handleAdWillStartLoading(ad: Ad) {
        // Inject rewarded ad's specific SSV info
        super.handleAdWillStartLoading(ad)
        // An ad of any other type only causes an error log, and its loading is not stopped here.
        if (ad is RewardedVideoAd) {
            ad.setRewardedAdSSVInfo(rewardedAdSSVInfo)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Returned ad is not an instance of RewardedVideo!")
                )
            }
        }
    }

    /**
     * The base handling runs first. The listener, if present, is then told about the reward, which
     * may itself be null.
     */
    override fun handleIncentiveEarned(aatKitReward: AATKitReward?) {
        super.handleIncentiveEarned(aatKitReward)

        // Propagate event to an observer
        listener?.onUserEarnedIncentive(this, aatKitReward)
    }

    fun setRewardedAdSSVInfo(info: RewardedAdSSVInfo?) {
        rewardedAdSSVInfo = info
    }

    /**
     * The banner reload interval is fixed at zero for this fullscreen type. isLoadingNewAd falls
     * back to false when no provider exists.
     */
    override fun getDebugInfo(): PlacementDebugInfo {
        return PlacementDebugInfo(
            name,
            "RewardedVideoPlacement",
            frequencyCapHandler.debugInfo,
            bannerAutoReloadInterval = 0L,
            initialDelay,
            remainingTimeBeforeStartLoading,
            loadedAdNames,
            isLoadingNewAd = provider?.isLoading ?: false,
            isAdQualityActive = isAdQualityActive,
            lastShownAdNetworkName = lastShownAd
        )
    }
}
