/*
 * Rewrites the process-wide Huawei ad request options from the consent state and the
 * child-directed setting. It starts from the current HwAds options and replaces only the consent
 * string, the non-personalized flag and the child-protection tag, so other fields keep their
 * values.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import androidx.annotation.RestrictTo
import com.huawei.hms.ads.HwAds
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.ChildNetworkStopList

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object HuaweiHelper {
    /**
     * Synchronized so that two calls cannot interleave the read of the options and the final set,
     * where one call's settings could overwrite the other's.
     */
    @Synchronized
    fun setRequestOptions(network: AdNetwork) {
        // Non-personalized ad flag: 0 allows personalized ads, 1 requests non-personalized ads only.
        val builder =
            if (ConsentHelper.isConsentRequired() &&
                ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
            ) {
                HwAds.getRequestOptions().toBuilder()
                    .setConsent(ConsentHelper.getConsentString())
                    .setNonPersonalizedAd(0)
            } else if (ConsentHelper.isConsentRequired() &&
                ConsentHelper.getConsentForNetwork(network) == NonIABConsent.WITHHELD
            ) {
                HwAds.getRequestOptions().toBuilder().apply {
                    setNonPersonalizedAd(1)
                }
            } else {
                HwAds.getRequestOptions().toBuilder().apply {
                    setNonPersonalizedAd(0)
                }
            }

        builder.setTagForChildProtection(if (ChildNetworkStopList.isChildDirected()) 1 else 0)
        HwAds.setRequestOptions(builder.build())
    }
}
