/*
 * Adapts a Facebook Audience Network native ad to the SDK's NativeAd contract. loadInternal checks
 * consent, initialises the network SDK and starts an asynchronous load. The listener built by
 * createListener reports load, failure and click events back through the base class's notify
 * methods. Once loaded, the getters read the ad's texts. attachToLayout hands the app's views to
 * the ad, and unloadInternal detaches and destroys it. The ad object is shared by all of these, so
 * the expected order is load, attach after isReady, then unload.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.RestrictTo

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.NativeAd

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class FacebookNativeAd : NativeAd() {
    /**
     * Null before loadInternal and after unloadInternal, so every getter then returns null and
     * isReady and isExpired return false.
     */
    private var nativeAd: com.facebook.ads.NativeAd? = null
    /**
     * Kept so unloadInternal can take the media view back out of the app's layout it was added to.
     */
    private var mediaView: MediaView? = null

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // Loading is refused only when consent is required and explicitly withheld for Facebook;
        // any other consent state still loads.
        if (ConsentHelper.isConsentRequired && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) == NonIABConsent.WITHHELD) {
            // Returning false after this call tells the caller that no request was started at all.
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
            return false
        }

        // The Audience Network SDK is initialised once, before the first ad object is built.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }

        // The load result arrives later through the listener, so true only means the request was
        // started.
        nativeAd = com.facebook.ads.NativeAd(activity, adId).apply {
            loadAd(
                buildLoadAdConfig()
                    .withAdListener(createListener())
                    .build()
            )
        }
        return true
    }

    /**
     * A new listener is built for each load, and it forwards the network's callbacks to this ad's
     * listener.
     */
    private fun createListener(): NativeAdListener {
        return object : NativeAdListener {
            override fun onError(ad: Ad, adError: AdError) {
                // The network's own error text is passed on unchanged as the failure reason.
                notifyListenerThatAdFailedToLoad(adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdClicked(ad: Ad) {
                // The pause is reported before the click.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ignored
            }

            override fun onMediaDownloaded(ad: Ad) {
                // Ignored
            }
        }
    }

    /**
     * This network's native ad exposes no image URLs; the main image goes into a media view added
     * in attachToLayout, and the icon into the icon view.
     */
    override fun getTitle(): String? {
        return nativeAd?.adHeadline
    }

    override fun getDescription(): String? {
        return nativeAd?.adBodyText
    }

    override fun getCallToAction(): String? {
        return nativeAd?.adCallToAction
    }

    override fun getImageUrl(): String? {
        return null
    }

    override fun getIconUrl(): String? {
        return null
    }

    override fun getAdvertiser(): String? {
        return nativeAd?.advertiserName
    }

    override fun getBrandingLogo(): View? {
        return null
    }

    override fun isExpired(): Boolean {
        // An ad the network has invalidated counts as expired; with no ad loaded it is never
        // expired.
        return nativeAd?.isAdInvalidated ?: false
    }

    override fun isReady(): Boolean {
        // True only after the network has finished loading the current ad object.
        return nativeAd?.isAdLoaded ?: false
    }

    override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        // The base class runs its own attach work first.
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // The media view is added only when the main image view is a ViewGroup, and the icon is
        // passed only if it is an ImageView; other types are skipped silently.
        val newMediaView = (mainImageView as? ViewGroup)?.let { main ->
            MediaView(layout.context).also { main.addView(it) }
        }
        // Null when the main image view was not a ViewGroup, and in that case unload has nothing
        // to remove.
        mediaView = newMediaView
        // Registers the whole layout with the ad, along with the media view and the icon view it
        // fills; does nothing if no ad is loaded.
        nativeAd?.registerViewForInteraction(layout, newMediaView, iconView as? ImageView)
    }

    override fun unloadInternal() {
        // The base class runs its unload first.
        super.unloadInternal()
        // The views are released before the ad is destroyed, so isReady reads false afterwards.
        nativeAd?.unregisterView()
        // Removes the view from whatever parent holds it, which is normally the main image view it
        // was added to.
        mediaView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mediaView = null
        nativeAd?.destroy()
        nativeAd = null
    }
}
