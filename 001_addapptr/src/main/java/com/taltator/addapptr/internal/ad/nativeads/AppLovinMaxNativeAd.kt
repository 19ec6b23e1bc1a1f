/*
 * Loads one AppLovin MAX native ad. The ad id is split into an SDK key and an ad unit id. The SDK
 * is initialized asynchronously, and only its init callback creates the loader and requests the
 * ad. A loaded `MaxAd` is kept in `nativeAd`, and `isReady` depends on it. The text and asset
 * getters all return null because the MAX view renders the content: `attachToLayout` asks the
 * loader to fill the layout. `unloadInternal` releases the ad before the loader and then clears
 * both.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RestrictTo
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.banners.AppLovinMaxBanner
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AppLovinMaxNativeAd : NativeAd() {
	private var isExpired = false
	private var nativeAdLoader: MaxNativeAdLoader? = null
	internal var nativeAd: MaxAd? = null

	override fun isExpired(): Boolean {
		return isExpired
	}

	override fun isReady(): Boolean {
		return nativeAd != null
	}

	override fun loadInternal(activity: Activity, adId: String): Boolean {
		// adId is expected as "<sdk key>:<ad unit id>"
		val parts: List<String> = adId.split(":")
		// For example, "key:unit" gives two parts and passes. "key" gives one part and fails.
		// "a:b:c" passes and ignores "c".
		if (parts.size < 2) {
			if (Logger.isLoggable(Log.WARN)) {
				Logger.log(Log.WARN, Logger.formatMessage(AppLovinMaxBanner::class.java, "Not enough arguments for AppLovinMax config! Check your network key configuration."))
			}

			notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
			return false
		}
		val sdkKey: String = parts[0]
		val adUnitId: String = parts[1]
		val initConfig: AppLovinSdkInitializationConfiguration = AppLovinSdkInitializationConfiguration
				.builder(sdkKey, activity)
				.setMediationProvider("max")
				.build()
		val sdkInstance: AppLovinSdk = AppLovinSdk.getInstance(activity)
		// The user identifier is applied to the shared SDK instance before `initialize` runs.
		getTargetingInformation()?.let {
			it.userTargeting?.userID?.let {
				sdkInstance.settings.userIdentifier = it
			}
		}

		// `initialize` returns at once and `loadInternal` returns true. The load result arrives
		// later through the listener below.
		sdkInstance.initialize(initConfig) {
			val nativeAdLoader = MaxNativeAdLoader(adUnitId, sdkInstance, activity)
			nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
				override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, loadedAd: MaxAd) {
					// A previously loaded ad is destroyed through the loader before it is
					// replaced, so only one `MaxAd` is held.
					nativeAd?.let { nativeAdLoader.destroy(it) }
					nativeAd = loadedAd
					notifyListenerThatAdWasLoaded()
				}

				override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
					notifyListenerThatAdFailedToLoad(adUnitId)
				}

				// The pause notification is sent before the click notification.
				override fun onNativeAdClicked(clickedAd: MaxAd) {
					notifyListenerPauseForAd()
					notifyListenerThatAdWasClicked()
				}

			})
			// Until this runs, `nativeAdLoader` is null, so `attachToLayout` and `unloadInternal`
			// skip their loader calls.
			this@AppLovinMaxNativeAd.nativeAdLoader = nativeAdLoader
			this@AppLovinMaxNativeAd.nativeAdLoader?.loadAd()
		}

		return true
	}

	override fun getAdditionalInfo(): String? {
		// If no ad is loaded, this yields "creativeId:null".
		return "creativeId:${nativeAd?.creativeId}"
	}

	override fun getTitle(): String? {
		return null
	}

	override fun getDescription(): String? {
		return null
	}

	override fun getCallToAction(): String? {
		return null
	}

	override fun getIconUrl(): String? {
		return null
	}

	override fun getImageUrl(): String? {
		return null
	}

	override fun getAdvertiser(): String? {
		return null
	}

	override fun getBrandingLogo(): View? {
		return null
	}

	override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
		super.attachToLayout(layout, mainImageView, iconView, ctaView)
		// `layout` must be a `MaxNativeAdView`; the cast throws otherwise.
		nativeAdLoader?.render(layout as MaxNativeAdView, nativeAd)
	}

	override fun unloadInternal() {
		super.unloadInternal()
		// The ad is destroyed via the loader first, then the loader itself. Clearing `nativeAd`
		// makes `isReady` false.
		nativeAd?.let {
			nativeAdLoader?.destroy(it)
		}
		nativeAdLoader?.destroy()
		nativeAd = null
	}
}
