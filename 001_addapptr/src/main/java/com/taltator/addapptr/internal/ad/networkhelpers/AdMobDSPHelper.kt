package com.taltator.addapptr.internal.ad.networkhelpers

import com.taltator.addapptr.AATKit

import kotlin.text.substringBefore

object AdMobDSPHelper {
    /**
     * What an AdMob bidder needs before it can collect signals: its ad unit id and the request
     * id of the waterfall it bids in.
     */
    interface AdMobDSPAdapterInterface {
        var adID: String?
        var requestId: String?
    }


    enum class Constants(val value: String) {
        SIGNAL("extadmobsignals"),
        AD_ID("extadmobtagid"),
        ID_HYBRID("extadmobhybrid"),
        VERSION("extadmobadptvers"),
        REQUEST_ID("extadmobplcmntreqid"),
    }

    /**
     * Keeps only the text before the first '-', e.g. "3.1.0-beta" becomes "3.1.0"; a version with
     * no '-' is returned whole.
     */
    fun getVersion(): String = AATKit.getVersion().substringBefore(
        delimiter = '-',
    )
}
