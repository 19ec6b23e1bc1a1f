/*
 * Loads an InMobi banner from a colon-separated network key and exposes it as the banner view.
 * loadInternal parses the key, initialises the SDK through InMobiHelper, sets location only when
 * consent allows it, applies content URL and keywords, fixes the size and starts a load with auto
 * refresh off. Results come back through BannerAdEventListener, which forwards them to the base
 * class notify methods and records the creative ID. That ID is later reported by
 * getAdditionalInfo. unloadInternal destroys the banner and clears the field.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.annotation.RestrictTo
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class InMobiBanner : BannerAd() {
    private var banner: com.inmobi.ads.InMobiBanner? = null
    /**
     * Set only by a successful load callback; it stays null until then.
     */
    private var creativeId: String? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String
    ): Boolean {
        // The key needs at least three parts. Index 0 is not read, index 1 is the account ID and
        // index 2 the numeric placement. For example "x:acct:123" gives account "acct" and
        // placement 123L.
        val params = adId.split(":".toRegex())
        if (params.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(
                        this,
                        "not enough arguments for InMobi config! " +
                                "Check your network key configuration."
                    )
                )
            }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }
        val accountId = params[1]
        // A non-numeric third part, such as "x:acct:abc", reports a failure instead of throwing.
        val sdkPlacementId = try {
            params[2].toLong()
        } catch (ex: NumberFormatException) {
            notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi banner ad: ${ex.message}")
            return false
        }

        InMobiHelper.initInMobiSDK(activity, accountId)
        InMobiHelper.prepareUserTargeting(targetingInformation)

        // Initialisation is requested just above. If the SDK is still not ready, the load is
        // abandoned with a failure.
        if (!InMobiHelper.isInitialised()) {
            notifyListenerThatAdFailedToLoad("InMobi SDK is not yet ready.")
            return false
        }

        //location (only if consent for InMobi is not withheld)
        run {
            // Location is skipped only when all three hold: consent is required, the consent
            // string is not version 2, and InMobi consent is WITHHELD.
            if (ConsentHelper.isConsentRequired && ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 &&
                ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) == NonIABConsent.WITHHELD
            ) {
                return@run
            }
            LocationUtils.location?.let { location ->
                InMobiSdk.setLocation(location)
            }
        }

        val banner = com.inmobi.ads.InMobiBanner(activity, sdkPlacementId)
        banner.setListener(createBannerListener())
        targetingInformation?.contentTargetingUrl?.let { url ->
            banner.setContentUrl(url)
        }
        // An empty keyword list sets nothing. Otherwise ["a","b"] is sent as "a,b".
        targetingInformation?.userTargeting?.keywords?.let { keywords ->
            if (keywords.isNotEmpty()) {
                val keywordsForInmobi = keywords.joinToString(",")
                banner.setKeywords(keywordsForInmobi)
            }
        }
        banner.setEnableAutoRefresh(false)
        // Any size without its own branch falls back to 320x50.
        when (size) {
            BannerSize.Banner320x50 -> banner.setBannerSize(320, 50)
            BannerSize.Banner300x250 -> banner.setBannerSize(300, 250)
            BannerSize.Banner768x90 -> banner.setBannerSize(728, 90)
            BannerSize.Banner468x60 -> banner.setBannerSize(468, 60)
            else -> banner.setBannerSize(320, 50)
        }
        // The field is assigned right after load() is called; returning true means only that the
        // request started.
        banner.load()
        this.banner = banner

        return true
    }

    private fun createBannerListener() = object : BannerAdEventListener() {


        override fun onAdLoadFailed(inMobiBanner: com.inmobi.ads.InMobiBanner, status: InMobiAdRequestStatus) {
            notifyListenerThatAdFailedToLoad(status.message)
        }

        override fun onAdLoadSucceeded(inMobiBanner: com.inmobi.ads.InMobiBanner, info: AdMetaInfo) {
            creativeId = info.creativeID
            notifyListenerThatAdWasLoaded()
        }

        // Display, leaving the app and click each report pause-for-ad followed by a click.
        override fun onAdDisplayed(inMobiBanner: com.inmobi.ads.InMobiBanner) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdDismissed(inMobiBanner: com.inmobi.ads.InMobiBanner) {
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onUserLeftApplication(inMobiBanner: com.inmobi.ads.InMobiBanner) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdClicked(inMobiBanner: com.inmobi.ads.InMobiBanner, map: Map<Any, Any>) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
    }

    override fun unloadInternal() {
        banner?.destroy()
        banner = null
    }

    override fun getBannerView(): View? = banner

    /**
     * Before a successful load this yields "creativeId:null".
     */
    override fun getAdditionalInfo(): String? = "creativeId:$creativeId"
}
