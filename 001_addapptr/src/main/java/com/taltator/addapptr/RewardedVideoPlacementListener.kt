package com.taltator.addapptr

/**
 * aatKitReward is nullable, so handle an incentive that has no reward details.
 */
interface RewardedVideoPlacementListener : FullscreenPlacementListener {
    /**
     * Triggered every time a user earned an incentive (watched the Rewarded Video ad completely)
     */
    fun onUserEarnedIncentive(placement: Placement, aatKitReward: AATKitReward?)
}
