/*
 * Loads an ironSource demand-only banner for the instance ID taken from the network key.
 * loadInternal initialises the SDK through IronSourceHelper and rejects an instance ID that
 * another object of this class still holds. It then creates the banner layout for a supported
 * size, attaches a listener and starts the load. A companion set shared by all instances records
 * the IDs in use. An ID enters the set when a load starts and leaves it only in unloadInternal, so
 * a second banner can reuse that ID only after the first one is unloaded.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

class IronSourceBanner : BannerAd() {
    private var instanceId: String? = null
    private var bannerView: ISDemandOnlyBannerLayout? = null

    override fun getBannerView(): ISDemandOnlyBannerLayout? {
        return bannerView
    }

    /**
     * Replaces the stored layout directly, without touching instanceId or the shared set.
     */
    fun setBannerView(bannerView: ISDemandOnlyBannerLayout?) {
        this.bannerView = bannerView
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {


        val instanceIdResult = IronSourceHelper.initAndExtractInstanceId(activity, adId)

        when (instanceIdResult) {
            is ActionResult.Success -> {
                val instanceId = instanceIdResult.value

                IronSourceHelper.setupTargeting(targetingInformation)

                // The check comes before any layout is created, so a rejected request leaves the
                // existing banner and the set untouched.
                if (usedInstanceIds.contains(instanceId)) {
                    notifyListenerThatAdFailedToLoad("ironSource banner ad already in use for instanceId: $instanceId")
                    return false
                }

                // Only the 320x50, 320x53 and 300x250 sizes are accepted. Every other size fails
                // here, before the ID is reserved.
                val ironSourceSize = when (size) {
                    BannerSize.Banner320x50, BannerSize.Banner320x53 -> ISBannerSize.BANNER
                    BannerSize.Banner300x250 -> ISBannerSize.RECTANGLE
                    else -> {
                        notifyListenerThatAdFailedToLoad("unsupported size")
                        return false
                    }
                }

                IronSource.setUserId(null)

                bannerView = IronSource.createBannerForDemandOnly(activity, ironSourceSize)
                bannerView?.setBannerDemandOnlyListener(createListener())

                // The ID is recorded both locally and in the shared set before the load call. This
                // lets unloadInternal release it.
                this.instanceId = instanceId
                usedInstanceIds.add(instanceId)
                IronSource.loadISDemandOnlyBanner(activity, bannerView, instanceId)
            }
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(instanceIdResult.message)
                return false
            }
        }

        return true
    }

    private fun createListener() = object : ISDemandOnlyBannerListener {
        override fun onBannerAdLoaded(instanceId: String?) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
            notifyListenerThatAdFailedToLoad(error?.errorMessage)
        }

        override fun onBannerAdShown(instanceId: String?) {
        }

        // Unlike the other banners, the click is reported before the pause.
        override fun onBannerAdClicked(instanceId: String?) {
            notifyListenerThatAdWasClicked()
            notifyListenerPauseForAd()
        }

        override fun onBannerAdLeftApplication(instanceId: String?) {
        }
    }

    /**
     * Releases the ID only if this object reserved one, so calling this again, or without a load,
     * does nothing.
     */
    override fun unloadInternal() {
        instanceId?.let {
            IronSource.destroyISDemandOnlyBanner(it)
            usedInstanceIds.remove(it)
        }
        instanceId = null
    }

    companion object {
        /**
         * Shared by every IronSourceBanner object and never cleared except by unloadInternal.
         */
        private val usedInstanceIds = mutableSetOf<String>()
    }
}
