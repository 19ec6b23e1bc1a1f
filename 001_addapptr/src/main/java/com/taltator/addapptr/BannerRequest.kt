package com.taltator.addapptr

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

/**
 * BannerRequest
 * Optional class to provide targeting/auction information for a banner.
 */
class BannerRequest(val delegate: BannerRequestDelegate?) {

    /**
     * Set allowed banner sizes for the request. By default, placement is requesting all available sizes. Passing sizes
     * different than native size of the ad will result in scaling it.
     */
    var bannerSizes: Set<BannerSize>? = null
        set(value) {
            // Stores the value first, so an empty set is kept as given and only warned about. Null
            // returns to the default and is not logged.
            field = value

            // The safe call yields null for a null set, and comparing with true skips logging in
            // that case.
            if (value?.isEmpty() == true && Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Passed empty set of allowed banner sizes. No ad will be loaded for this request!"))
            }
        }

    /**
     * Optional targeting information that can be passed to request
     */
    var targetingInformation: Map<String, List<String>>? = null

    /**
     * Optional ContentTargeting URL. If passed ContentTargeting URL is pointing to an emitter generating gravite:// links, the retrieved content targeting data would be passed among targeting parameters to the ad server.
     */
    var contentTargetingUrl: String? = null

    /**
     * Optional MultiContentTargeting URLs including different emitters generating gravite:// links. If passed several ContentTargeting URLs; the retrieved content targeting data would be passed among targeting parameters to the ad server.
     */
    var multiContentTargetingUrls: List<String>? = null

    /**
     * Optional dictionary of network keys to be replaced in rollover networks.
     *
     * Key description:
     *
     * Network keys for Mobilefuse:
     * App Token: "mobilefuseAppToken"
     * Placement Token: "mobilefusePlacementToken"
     * Background Color: "mobilefuseBackgroundColor"
     *
     * In this example, for the request we want to overwrite `mobilefuseApptoken` and `mobilefuseplacementToken` of the
     * `Mobile fuse (mobile Banner)` Network.
     * We pass them within `networkKeyReplacements` as follows:
     *
     * ```kotlin
     *         val networkKeyReplacements = hashMapOf(
     *             "mobilefuseAppToken" to "overwrittenApptoken",
     *             "mobilefusePlacementToken" to "overwrittenPlacementtoken"
     *         )
     *
     *         request = BannerRequest(this)
     *         request?.networkKeyReplacements = networkKeyReplacements
     * ```
     */
    var networkKeyReplacements: Map<String, String>? = null

    /**
     * Optional gpid extension that can be sent alongside banner request.
     */
    var gpidExtension: String? = null

    /**
     * Internal state, not one of the request's targeting settings, so toString leaves it out.
     */
    internal var wasUtilized = false
        /**
         * Exposes the getter to Java as wasUtilized() rather than getWasUtilized().
         */
        @JvmName("wasUtilized") get
    internal var isCancelled = false
    internal var completionListener: BannerRequestCompletionListener? = null

    /**
     * The identity hash is appended so that two requests with equal fields can still be told apart
     * in logs.
     */
    override fun toString(): String {
        return "BannerRequest{" +
            "bannerSizes=" + bannerSizes +
            ", delegate=" + delegate +
            ", targetingInformation=" + targetingInformation +
            ", contentTargetingUrl=" + contentTargetingUrl +
            ", multiContentTargetingUrls=" + multiContentTargetingUrls +
            ", networkKeyReplacements=" + networkKeyReplacements +
            ", @" + Integer.toHexString(hashCode()) +
            '}'
    }
}
