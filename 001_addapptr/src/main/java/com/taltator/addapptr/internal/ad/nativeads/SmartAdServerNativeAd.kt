/*
 * Adapts a Smart AdServer native ad to the library's NativeAd contract. loadInternal builds a
 * placement from helper-prepared arguments and starts a SASNativeAdManager. The manager's listener
 * stores the loaded element and reports success or failure. The getters read text and image URLs
 * from that element and return null until it arrives. attachToLayout registers the layout and
 * click handling on the element, and unloadInternal undoes that registration and destroys the
 * manager.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.smartadserver.android.library.model.SASAdPlacement
import com.smartadserver.android.library.model.SASNativeAdElement
import com.smartadserver.android.library.model.SASNativeAdManager

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class SmartAdServerNativeAd : NativeAd() {
    private var loadedAd: SASNativeAdElement? = null
    private var registeredView: View? = null
    private var nativeAdManager: SASNativeAdManager? = null

    override fun getTitle(): String? {
        return loadedAd?.title
    }

    override fun getDescription(): String? {
        return loadedAd?.body
    }

    override fun getCallToAction(): String? {
        return loadedAd?.calltoAction
    }

    override fun getImageUrl(): String? {
        return loadedAd?.coverImage?.url
    }

    override fun getIconUrl(): String? {
        return loadedAd?.icon?.url
    }

    override fun getAdvertiser(): String? {
        return null
    }

    override fun getRating(): NativeAdRating? {
        // Only a non-negative rating is used, on a scale of 5.0; for example 4.2 becomes
        // NativeAdRating(4.2, 5.0), while a negative or missing rating falls back to the
        // superclass.
        loadedAd?.rating?.takeIf { it >= 0 }?.let {
            return NativeAdRating(it, 5.0)
        }
        return super.getRating()
    }

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // An Error result reports failure and returns false. Success returns true only to say the
        // request has started; the actual outcome arrives later through the listener.
        return when (val args = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(
            activity, adId, targetingInformation, getSupplyChainData())) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(args.message)
                false
            }
            is ActionResult.Success -> {
                val adPlacement = SASAdPlacement(
                    args.value.siteId, args.value.pageId, args.value.formatId, args.value.target, args.value.supplyChainObject
                )
                // The listener is set before loadNativeAd, so a load result does not arrive while
                // no listener is set.
                nativeAdManager = SASNativeAdManager(activity, adPlacement).apply {
                    setNativeAdListener(createListener())
                    loadNativeAd()
                }
                true
            }
        }
    }

    private fun createListener(): SASNativeAdManager.NativeAdListener = object : SASNativeAdManager.NativeAdListener {
        override fun onNativeAdLoaded(loadedNativeAd: SASNativeAdElement) {
            loadedAd = loadedNativeAd
            notifyListenerThatAdWasLoaded()
        }

        override fun onNativeAdFailedToLoad(e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
        }
    }

    override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // The layout is kept so that unloadInternal can unregister the same view it registered
        // here.
        registeredView = layout
        loadedAd?.registerView(layout)
        loadedAd?.setOnClickListener { _, _ ->
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // Click handling and view registration are removed before the manager is destroyed.
        // Clearing loadedAd afterwards makes isReady return false.
        loadedAd?.setOnClickListener(null)
        registeredView?.let {
            loadedAd?.unregisterView(it)
        }
        nativeAdManager?.onDestroy()
        nativeAdManager = null
        loadedAd = null
        registeredView = null
    }

    override fun getBrandingLogo(): View? {
        return null
    }

    override fun isExpired(): Boolean {
        return false
    }

    /**
     * Readiness depends only on the load callback having delivered an element; isExpired always
     * returns false.
     */
    override fun isReady(): Boolean {
        return loadedAd != null
    }
}
