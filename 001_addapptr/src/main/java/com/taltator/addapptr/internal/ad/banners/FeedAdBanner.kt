/*
 * Shows a FeedAd placement as a banner. loadInternal resolves the placement id through
 * FeedAdHelper and creates a FeedAdView. It applies the optional spinner and shutter-color
 * settings from the network options. It then either reuses a placement that is already active,
 * reporting it as loaded at once, or requests a new ad. FeedAd delivers callbacks to globally
 * registered listeners, so this instance's listener filters them by feedAdPlacementId.
 * canReportExpiration decides whether a later error counts as an expiry or as a load failure.
 * unloadInternal unregisters the listener so the global registry stops calling into this instance.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import androidx.annotation.RestrictTo
import com.feedad.android.FeedAd
import com.feedad.android.FeedAdError
import com.feedad.android.FeedAdListener
import com.feedad.android.FeedAdView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class FeedAdBanner : BannerAd() {
    private var feedAdView: FeedAdView? = null
    private var feedAdListener: FeedAdListener? = null
    /**
     * Set at the end of a successful loadInternal; listener callbacks for any other id are
     * ignored.
     */
    private var feedAdPlacementId: String? = null
    /**
     * Becomes true once an ad counts as loaded; from then on, errors are reported as expirations.
     */
    private var canReportExpiration = false

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String): Boolean {
        // Null means initialization or id extraction failed, and the load fails synchronously.
        val placementId = FeedAdHelper.initAndExtractPlacementId(activity.application, adId)
        if (placementId == null) {
            notifyListenerThatAdFailedToLoad("Failed to initialise FeedAd")
            return false
        }
        feedAdListener = createFeedAdListener()
        feedAdView = FeedAdView(this.activity, placementId)
        // Null when no option is configured, which leaves the view's default loading indicator in
        // place.
        val disableSpinner = AdNetworkConfigurationsHelper.getAdNetworkOptions()?.feedAdOptions?.disableSpinner
        if (disableSpinner != null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Found value: $disableSpinner for FeedAd banner disable spinner setting in configuration object."))
            }
            // The indicator is shown exactly when the option does not disable it.
            feedAdView?.setShowLoadingIndicator(!disableSpinner)
        }
        val shutterColor = AdNetworkConfigurationsHelper.getAdNetworkOptions()?.feedAdOptions?.shutterColor
        if (shutterColor != null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Found value: $shutterColor for FeedAd banner shutter color setting in configuration object."))
            }
            // The configured color int is wrapped in a drawable and used as the view's shutter.
            feedAdView?.setShutterDrawable(ColorDrawable(shutterColor))
        }
        // If the placement is active, it is reused: the listener is added and loaded is reported
        // immediately. If the placement is requesting or cannot request but is not active, the
        // load fails. For example, a placement still requesting fails with "can't be requested".
        if (FeedAd.isActive(placementId) || FeedAd.isRequesting(placementId) || !FeedAd.canRequestAd(placementId)) {
            if (!FeedAd.isActive(placementId)) {
                notifyListenerThatAdFailedToLoad("FeedAd banner can't be requested")
                return false
            }
            FeedAd.addListener(feedAdListener)
            canReportExpiration = true
            notifyListenerThatAdWasLoaded()
        } else {
            // Registered before requesting so that onAdLoaded or onError for this placement
            // reaches this instance.
            FeedAd.addListener(feedAdListener)

            FeedAd.requestAd(placementId, FeedAdHelper.createAdRequestOptions(getTargetingInformation()))
        }

        feedAdPlacementId = placementId
        return true
    }

    /**
     * run executes only while a listener exists, so a repeated unload makes no FeedAd call. The
     * view reference is dropped but not destroyed.
     */
    override fun unloadInternal() {
        feedAdListener?.run {
            FeedAd.removeListener(this)
            feedAdListener = null
        }
        feedAdView = null
    }

    override fun getBannerView(): View? {
        return feedAdView
    }

    private fun createFeedAdListener(): FeedAdListener {
        return object : FeedAdListener {
            override fun onError(placementId: String?, error: FeedAdError) {
                // Null or foreign placement ids are ignored because the listener is global.
                if (placementId != null && placementId == feedAdPlacementId) {
                    if (canReportExpiration) {
                        notifyListenerThatAdExpired()
                    } else {
                        notifyListenerThatAdFailedToLoad(error.errorMessage)
                    }
                }
            }

            override fun onAdLoaded(placementId: String) {
                if (placementId == feedAdPlacementId) {
                    canReportExpiration = true
                    notifyListenerThatAdWasLoaded()
                }
            }

            override fun onPlacementComplete(placementId: String) {
                // we ignore this callback
            }

            override fun onOpened(placementId: String) {
                // Opening counts as a click only while this view is shown on screen and the
                // placement matches.
                if (feedAdView?.isShown == true && placementId == feedAdPlacementId) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdWasClicked()
                }
            }
        }
    }
}
