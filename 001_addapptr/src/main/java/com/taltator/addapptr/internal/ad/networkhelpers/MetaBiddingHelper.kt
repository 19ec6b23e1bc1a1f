/*
 * Splits a colon-separated key into an app id and a placement id, but only when the Meta Audience
 * Network SDK class can be loaded at runtime. The SDK check result is cached in a nullable field,
 * so later calls reuse it.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.internal.ad.banners.MetaBiddingBanner
import com.taltator.addapptr.internal.module.Logger

object MetaBiddingHelper {
    interface MetaBiddingAdapterInterface {
        var appId: String?
        var placementId: String?
    }

    class ParsedKey(val appId: String, val placementId: String)

    enum class Constants(val value: String) {
        PLACEMENT_ID("extmetatagid"),
        APP_ID("extmetaappid"),
        TOKEN("extmetabuyeruid"),
        PLATFORM_ID("extmetaplatformid"),
        VERSION("extmetavers"),
        TEST_MODE("extmetatest")
    }

    // Cached property to store the result
    private var _hasMetaLibrary: Boolean? = null

    /**
     * A null cache means the check has not run yet; once set, the stored answer is returned
     * without another class lookup.
     */
    private fun getHasMetaLibrary(): Boolean {
        if (_hasMetaLibrary == null) {
            // Check if the Meta Audience Network SDK is available
            _hasMetaLibrary = try {
                // Try to load a class from the Meta Audience Network SDK
                Class.forName("com.facebook.ads.AudienceNetworkAds")
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }
        return _hasMetaLibrary ?: false
    }

    /**
     * Keeps only the text before the first hyphen, so "1.2.3-beta" becomes "1.2.3" and a version
     * without a hyphen is returned whole.
     */
    val version: String
        get() = AATKit.getVersion().substringBefore('-')

    fun parseKey(key: String): ParsedKey? {
        if (!getHasMetaLibrary()) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(MetaBiddingBanner::class.java, "MetaBidding library not available")
                )
            }
            return null
        }
        // Parts past the second are ignored: "a:b:c" yields app id "a" and placement id "b". A key
        // with no colon, including an empty one, splits into one part and is rejected.
        val components = key.split(":")
        if (components.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(MetaBiddingBanner::class.java, "Invalid key format: $key")
                )
            }
            return null
        } else {
            return ParsedKey(components[0], components[1])
        }
    }
}
