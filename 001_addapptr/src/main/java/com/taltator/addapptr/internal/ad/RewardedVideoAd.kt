/*
 * Gives rewarded fullscreen ads a RewardedAdSSVInfo slot that only setRewardedAdSSVInfo writes and
 * that subclasses can read.
 */
package com.taltator.addapptr.internal.ad

import androidx.annotation.RestrictTo
import com.taltator.addapptr.RewardedAdSSVInfo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class RewardedVideoAd : FullscreenAd() {

    /**
     * Null until setRewardedAdSSVInfo is called, and passing null clears it again.
     */
    protected var info: RewardedAdSSVInfo? = null
        private set

    internal open fun setRewardedAdSSVInfo(info: RewardedAdSSVInfo?) {
        this.info = info
    }

    companion object {
        const val REWARDED_VIDEO_TAG = "RewardedVideo"
    }
}
