/*
 * Adapts an AATKit rewarded video placement to the Google mediation rewarded-ad interface.
 * loadRewardedAd parses the configuration, creates the placement, attaches an AATKit listener and
 * starts a reload. The listener later reports the load result through the stored loadCallback. On
 * success it keeps the MediationRewardedAdCallback returned by onSuccess in listener, which showAd
 * and the playback events then use. Until onHaveAd runs, listener is null, so show failures and
 * playback events before then are dropped.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.Placement
import com.taltator.addapptr.RewardedVideoPlacement
import com.taltator.addapptr.RewardedVideoPlacementListener

class AddapptrEventRewarded : BaseAdapter(), MediationRewardedAd {

    private var loadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>? = null
    private var listener: MediationRewardedAdCallback? = null
    private var rewardedVideoPlacement: RewardedVideoPlacement? = null

    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        // Stored because AATKit reports the load result later through the listener, not from this
        // call.
        loadCallback = callback
        when(val result = AATKitAdmobAdapter.parseConfiguration(adConfiguration)){
            is AATKitAdmobAdapter.ParseParameterResult.Error -> {
                // A configuration that cannot be parsed fails the load at once, and no AATKit
                // placement is created.
                callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, result.message, "addapptr.com"))
            }

            is AATKitAdmobAdapter.ParseParameterResult.Parameter -> {
                // Initialization is requested before the placement is created.
                AATKitAdmobAdapter.initializeIfNeeded(result)

                val placementName = AATKitAdmobAdapter.getPlacementName(result, REWARDED)
                rewardedVideoPlacement = AATKit.createRewardedVideoPlacement(placementName)
                // The listener is attached before reload so that the onHaveAd or onNoAd caused by
                // this reload reaches this adapter.
                rewardedVideoPlacement?.listener = createAATKitListener()
                // Only an explicit false from reload fails the load here. Otherwise the outcome
                // arrives later through onHaveAd or onNoAd.
                if (rewardedVideoPlacement?.reload() == false) {
                    callback.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Reload call failed", "addapptr.com"))
                }
            }
        }
    }

    override fun showAd(context: Context) {
        // A refused show is reported through listener, which is set only after a successful load.
        if(rewardedVideoPlacement?.show() == false){
            listener?.onAdFailedToShow(AdError(1, "AATKit couldn't show ad", "addapptr.com"))
        }
    }

    private fun createAATKitListener() = object : RewardedVideoPlacementListener {
        override fun onHaveAd(placement: Placement) {
            // onSuccess returns the callback that receives every later show and playback event.
            listener = loadCallback?.onSuccess(this@AddapptrEventRewarded)
        }

        override fun onNoAd(placement: Placement) {
            loadCallback?.onFailure(AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "AATKit couldn't load ad", "addapptr.com"))
        }

        // An AATKit pause for the ad is reported as the ad opening, then the video starting, in
        // that order.
        override fun onPauseForAd(placement: Placement) {
            listener?.onAdOpened()
            listener?.onVideoStart()
        }

        // Completion is reported before closing.
        override fun onResumeAfterAd(placement: Placement) {
            listener?.onVideoComplete()
            listener?.onAdClosed()
        }

        // A null reward still triggers onUserEarnedReward, with both fields as empty strings.
        override fun onUserEarnedIncentive(placement: Placement, aatKitReward: AATKitReward?) {
            // The AATKit reward's name and value become the reward item's type and amount.
            listener?.onUserEarnedReward(AddapptrRewardItem(aatKitReward?.name ?: "", aatKitReward?.value ?: ""))
        }
    }

}
