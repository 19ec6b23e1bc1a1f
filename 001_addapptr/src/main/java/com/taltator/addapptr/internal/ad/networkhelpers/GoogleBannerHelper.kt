/*
 * Turns a network key string and a requested banner size into the ad unit id and the Google ad
 * size or sizes for a banner request. prepareGoogleBannerArguments splits the key on colons and
 * checks that the number of size parts agrees with the requested BannerSize and with whether the
 * banner can take several sizes. It passes each size token to parseAdSize, which calls getAdWidth
 * for the adaptive kinds. Every rejected configuration is logged and returned as
 * ActionResult.Error rather than thrown.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import com.google.android.gms.ads.AdSize
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object GoogleBannerHelper {
    /**
     * Result of a successful preparation: exactly one of adSize and adSizesArray is non-null, and
     * isUsesCustomSize is true only when the sizes came from the key rather than from the
     * BannerSize.
     */
    class GoogleBannerArguments(
        val adUnitId: String,
        val adSize: AdSize?,
        val adSizesArray: Array<AdSize>?,
        val isUsesCustomSize: Boolean
    )

    fun prepareGoogleBannerArguments(
        adId: String,
        size: BannerSize,
        maximumInlineHeight: Int?,
        supportsSizesArray: Boolean,
        activity: Activity
    ): ActionResult<GoogleBannerArguments> {
        /**
         * Split yields at least one element, so reading adIdParts[0] below cannot fail even for an
         * empty key; "unit" gives one part and "unit:320x50:fluid" gives three.
         */
        val adIdParts = adId.split(Regex(":"))

        /*
        Assume that key is:
            [adUnitId]:[size]:[size]:[size]
        where sizes are optional.
         */
        var adSize: AdSize? = null
        var adSizesArray: Array<AdSize>? = null
        val adUnitId = adIdParts[0]

        var usesCustomSize = false
        if (adIdParts.size > 1) {
            // Multiple custom-defined sizes.
            if (size == BannerSize.MultipleSizes) {
                usesCustomSize = true
                // Size tokens after the unit id are parsed in order, and the first one that fails
                // aborts the whole preparation with its error, so "unit:320x50:bad" yields no
                // array at all.
                if (supportsSizesArray) {
                    // Banner supports multiple sizes.
                    val adSizesList = arrayListOf<AdSize>()
                    for (i in 1 until adIdParts.size) {
                        when (val result = parseAdSize(adIdParts[i], maximumInlineHeight, activity)) {
                            is ActionResult.Success -> {
                                adSizesList.add(result.value)
                            }
                            is ActionResult.Error -> {
                                return result
                            }
                        }
                    }
                    adSizesArray = adSizesList.toTypedArray()
                } else {
                    // Banner supports only single size.
                    if (adIdParts.size == 2) {
                        when (val result = parseAdSize(adIdParts[1], maximumInlineHeight, activity)) {
                            is ActionResult.Success -> {
                                adSize = result.value
                            }
                            is ActionResult.Error -> {
                                return result
                            }
                        }
                    } else {
                        if (Logger.isLoggable(Log.WARN)) {
                            Logger.log(
                                Log.WARN,
                                Logger.formatMessage(
                                    GoogleBannerHelper::class.java,
                                    "Obtained config with multiple banner sizes for network supporting only single banner size."
                                )
                            )
                        }
                        return ActionResult.Error("Obtained config with multiple banner sizes for network supporting only single banner size.")
                    }
                }
            } else {
                // A fixed BannerSize must not come with sizes in the key, so "unit:320x50"
                // requested as Banner320x50 is rejected.
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            GoogleBannerHelper::class.java,
                            "Obtained config with multiple banner sizes for fixed-size banner."
                        )
                    )
                }
                return ActionResult.Error("Obtained config with multiple banner sizes for fixed-size banner.")
            }
        } else {
            if (size == BannerSize.MultipleSizes) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            GoogleBannerHelper::class.java,
                            "Obtained config without banner sizes for multi-size banner."
                        )
                    )
                }
                return ActionResult.Error("Obtained config without banner sizes for multi-size banner.")
            } else {
                // Known fixed sizes map to the predefined AdSize constants, with Banner320x53
                // sharing AdSize.BANNER with Banner320x50; any other fixed size is built from its
                // own width and height.
                when (size) {
                    BannerSize.Banner300x250 -> {
                        adSize = AdSize.MEDIUM_RECTANGLE
                    }
                    BannerSize.Banner768x90 -> {
                        adSize = AdSize.LEADERBOARD
                    }
                    BannerSize.Banner468x60 -> {
                        adSize = AdSize.FULL_BANNER
                    }
                    BannerSize.Banner320x100 -> {
                        adSize = AdSize.LARGE_BANNER
                    }
                    BannerSize.Banner320x53, BannerSize.Banner320x50 -> {
                        adSize = AdSize.BANNER
                    }
                    else -> {
                        adSize = AdSize(size.width, size.height)
                    }
                }
            }
        }
        return ActionResult.Success(
            GoogleBannerArguments(
                adUnitId,
                adSize,
                adSizesArray,
                usesCustomSize
            )
        )
    }

    /**
     * Converts one size token: "adaptive", "inline" and "fluid" are matched exactly and
     * case-sensitively, and anything else must have the form WIDTHxHEIGHT.
     */
    private fun parseAdSize(
        adSizeString: String,
        maximumInlineHeight: Int?,
        activity: Activity
    ): ActionResult<AdSize> {
        val adSize: AdSize?
        when (adSizeString) {
            "adaptive" -> {
                adSize =
                    AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, getAdWidth(activity))
            }
            "inline" -> {
                // With a maximum height the inline adaptive size is bounded by it; without one,
                // the current-orientation inline variant is used instead.
                adSize =
                    if (maximumInlineHeight != null) {
                        AdSize.getInlineAdaptiveBannerAdSize(getAdWidth(activity), maximumInlineHeight)
                    } else {
                        AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity, getAdWidth(activity))
                    }
            }
            "fluid" -> {
                adSize = AdSize.FLUID
            }
            else -> {
                try {
                    // "300x250" becomes AdSize(300, 250) and "300x250x1" ignores its third part,
                    // while "300" or "abc" throws, from a missing index or a bad number, and is
                    // turned into an error below.
                    val sizeParts = adSizeString.split(Regex("x"))
                    adSize = AdSize(sizeParts[0].toInt(), sizeParts[1].toInt())
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(
                                GoogleBannerHelper::class.java,
                                "Exception when parsing banner sizes for DFP: ${e.message}"
                            )
                        )
                    }
                    return ActionResult.Error("Exception when parsing banner size")
                }
            }
        }
        return ActionResult.Success(adSize)
    }

    /**
     * Screen width in pixels divided by the density and truncated: 1080 px at density 2.625 gives
     * 411.4, returned as 411, the density-independent width that the adaptive AdSize factories
     * take.
     */
    private fun getAdWidth(activity: Activity): Int {
        val widthPixels: Int = Utils.screenSizePx(activity).x
        val density = Utils.screenDensity(activity)
        return (widthPixels / density).toInt()
    }
}
