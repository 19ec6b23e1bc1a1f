/*
 * Adapts the SuperAwesome banner SDK to the BannerAd lifecycle. loadInternal initializes the
 * network through SuperAwesomeHelper, builds an SABannerAd, applies any configured banner options
 * and starts the load. A listener created here turns SDK events into BannerAd notifications, and
 * the banner is played into the current activity only once the SDK reports it loaded.
 * unloadInternal detaches that listener and drops the banner reference.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View

import androidx.annotation.RestrictTo

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.SuperAwesomeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper

import tv.superawesome.lib.sabumperpage.SABumperPage
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SuperAwesomeBanner : BannerAd() {
    /**
     * Reads the field that loadInternal sets and unloadInternal clears, so this is null before a
     * successful load and after unload.
     */
    override fun getBannerView(): View? = saBanner

    private var saBanner: SABannerAd? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
    ): Boolean {
        // An init error is reported through the listener and makes the load return false; on
        // success the result carries the placement ID passed to load below.
        return when (val result = SuperAwesomeHelper.initAndExtractPlacementId(activity, adId)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }

            is ActionResult.Success -> {
                saBanner = SABannerAd(activity)
                saBanner?.setListener(createSAInterface())
                // Selects the SDK's production configuration before any option is applied or the
                // load is started.
                saBanner?.setConfigurationProduction()

                // Every option is optional: a missing options object or a null field leaves that
                // SDK setting untouched.
                val bannerOptions = AdNetworkConfigurationsHelper.getAdNetworkOptions()?.superAwesomeOptions?.bannerOptions

                bannerOptions?.parentalGateEnabled?.let {
                    saBanner?.setParentalGate(it)
                }

                bannerOptions?.bumperPageEnabled?.let {
                    saBanner?.setBumperPage(it)
                }

                // Name and logo are set through static calls on SABumperPage rather than on this
                // banner instance.
                bannerOptions?.bumperPageCustomAppName?.let {
                    SABumperPage.overrideName(it)
                }

                bannerOptions?.bumperPageLogo?.let {
                    SABumperPage.overrideLogo(it)
                }

                // true selects a transparent background and false a gray one; null leaves the
                // default.
                bannerOptions?.isBackgroundTransparent?.let {
                    if (it) {
                        saBanner?.setColorTransparent()
                    } else {
                        saBanner?.setColorGray()
                    }
                }

                // The placement ID from the helper is passed as an Int. A null user ID or keyword
                // map is passed through as null.
                saBanner?.load(
                    result.value,
                    targetingInformation?.userTargeting?.userID,
                    targetingInformation?.keywordTargetingMap
                )

                // true only means the request was started; the outcome arrives later through the
                // SAInterface events.
                true
            }
        }
    }

    override fun unloadInternal() {
        saBanner?.setListener(null)
        saBanner = null
    }

    private fun createSAInterface(): SAInterface {
        return object : SAInterface {
            /**
             * Only the four events below are acted on; any other event, or a null one, is ignored.
             */
            override fun onEvent(placementId: Int, event: SAEvent?) {
                when (event) {
                    SAEvent.adLoaded -> {
                        // The banner is played into the activity from getActivity before loaded is
                        // reported.
                        saBanner?.play(getActivity())
                        notifyListenerThatAdWasLoaded()
                    }

                    SAEvent.adFailedToLoad -> {
                        // The SDK gives no reason for this event, so null is passed as the
                        // message.
                        notifyListenerThatAdFailedToLoad(null)
                    }

                    SAEvent.adEmpty -> {
                        notifyListenerThatAdFailedToLoad("Ad Empty response.")
                    }

                    SAEvent.adClicked -> {
                        // A click first signals a pause for the ad and then reports the click
                        // itself.
                        notifyListenerPauseForAd()
                        notifyListenerThatAdWasClicked()
                    }

                    else -> {} // do nothing
                }
            }
        }
    }
}
