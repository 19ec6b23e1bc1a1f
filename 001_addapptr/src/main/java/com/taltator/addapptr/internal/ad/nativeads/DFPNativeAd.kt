/*
 * Requests Google Ad Manager native ads by extending GoogleNativeAd. It rewrites the ad ID with
 * the child account before the base load runs. It then builds an AdManagerAdRequest with consent
 * extras and targeting and passes it to the AdLoader supplied by the base class.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.os.Bundle
import androidx.annotation.RestrictTo
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class DFPNativeAd : GoogleNativeAd() {

    override fun loadInternal(activity: Activity, adId: String): Boolean {
        // The ad ID goes through DFPHelper.addChildAccountIdToKey before the shared Google load
        // logic sees it.
        return super.loadInternal(activity, DFPHelper.addChildAccountIdToKey(adId))
    }

    override fun prepareRequestAndPerformLoad(targetingInformation: TargetingInformation?, loader: AdLoader) {
        val adRequestBuilder = AdManagerAdRequest.Builder()
        adRequestBuilder.setRequestAgent("AddApptr")

        // Without a version 2 consent string, withheld consent is passed on through extras
        if (ConsentHelper.isConsentRequired
            && ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
            && ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            // The extras "npa"="1" and "rdp"=1 are attached only when consent is required, the
            // consent string is not version 2, and DFP consent is withheld.
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        // Apply targeting information provided by the user (if any)
        targetingInformation?.let {
            // Each keyword key is sent with its full list of values.
            it.keywordTargetingMap?.map { map ->
                adRequestBuilder.addCustomTargeting(map.key, map.value)
            }
            // A non-null multi-URL list, even an empty one, takes precedence; the single content
            // URL is used only when that list is null.
            if (it.multiContentTargetingUrls != null) {
                adRequestBuilder.setNeighboringContentUrls(it.multiContentTargetingUrls!!)
            } else {
                it.contentTargetingUrl?.let { url ->
                    adRequestBuilder.setContentUrl(url)
                }
            }
        }

        val adRequest = adRequestBuilder.build()
        loader.loadAd(adRequest)
    }

}
