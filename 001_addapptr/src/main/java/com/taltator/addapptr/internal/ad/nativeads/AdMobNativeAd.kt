/*
 * Builds the AdMob request for a native ad that the Google native base class has already set up an
 * `AdLoader` for, then starts the load. When consent is required, the consent string is not
 * version 2, and AdMob consent is withheld, the request gets a network-extras bundle that asks for
 * non-personalized ads and restricted data processing. Targeting keywords come from both the user
 * targeting and the keyword map. Neighboring content URLs take priority over a single content URL.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.os.Bundle
import androidx.annotation.RestrictTo
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal class AdMobNativeAd : GoogleNativeAd() {

    override fun prepareRequestAndPerformLoad(targetingInformation: TargetingInformation?, loader: AdLoader) {
        val requestBuilder = AdRequest.Builder().setRequestAgent("gravite")
        // Under consent string version 2 this block is skipped entirely, even when consent is
        // withheld.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            if (ConsentHelper.getConsentForNetwork(AdNetwork.ADMOB) === NonIABConsent.WITHHELD) {
                val bundle = Bundle()
                bundle.putString("npa", "1")
                bundle.putInt("rdp", 1)
                requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
            }
        }

        targetingInformation?.let { it ->
            it.userTargeting?.let { userTargeting ->
                userTargeting.keywords?.forEach {
                    requestBuilder.addKeyword(it)
                }
            }
            // `map` is used only for its side effect: every keyword in every list of the map is
            // added to the request.
            it.keywordTargetingMap?.values?.map { it.map { requestBuilder.addKeyword(it) } }
            // `setNeighboringContentUrls` returns the builder, so the elvis fallback to
            // `setContentUrl` runs only when `multiContentTargetingUrls` is null.
            it.multiContentTargetingUrls?.let { requestBuilder.setNeighboringContentUrls(it) }
                    ?: it.contentTargetingUrl?.let { requestBuilder.setContentUrl(it) }
        }

        val adRequest = requestBuilder.build()
        loader.loadAd(adRequest)
    }
}
