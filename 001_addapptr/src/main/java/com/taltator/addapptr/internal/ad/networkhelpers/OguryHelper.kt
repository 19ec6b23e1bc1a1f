/*
 * Turns a colon-separated Ogury network key into an asset key plus ad arguments and starts the
 * Ogury SDK with that asset key once. It reports the outcome through a LoadListener.
 * initAndParseKey parses the key and hands off to initOgurySDK, which checks the key against
 * assetKeyInUse; both run under the object's lock. Parse failures and asset key conflicts reach
 * onFailed instead of throwing.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.util.Log
import android.util.Pair
import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.module.Logger
import com.ogury.core.OguryError
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryOnStartListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object OguryHelper {

    interface LoadListener {
        fun onSucceeded(oguryArguments: OguryArguments)
        fun onFailed(reason: String)
    }

    @Synchronized
    fun initAndParseKey(application: Application, adId: String, listener: LoadListener) {
        var format = Format.DEFAULT
        var assetKey: String
        var adUnitId: String
        var thumbnailSize: Pair<Int, Int>? = null

        val adIdParts = adId.split(":".toRegex()).toTypedArray()

        // The part count picks the layout. "Thumbnail:asset:unit:180x120" sets all four values.
        // "RewardedVideo:asset:unit" leaves no thumbnail size. "asset:unit" keeps Format.DEFAULT.
        // An unrecognized format tag also falls back to DEFAULT rather than failing.
        if (adIdParts.size >= 4) {
            format = getFormat(adIdParts[0])
            assetKey = adIdParts[1]
            adUnitId = adIdParts[2]
            thumbnailSize = getThumbnailSize(adIdParts[3])
        } else if (adIdParts.size >= 3) {
            format = getFormat(adIdParts[0])
            assetKey = adIdParts[1]
            adUnitId = adIdParts[2]
        } else if (adIdParts.size >= 2) {
            assetKey = adIdParts[0]
            adUnitId = adIdParts[1]
        } else {
            val errorMessage = "Not enough arguments for Ogury config! Check your network key configuration."
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(OguryHelper::class.java, errorMessage))
            }
            listener.onFailed(errorMessage)

            return
        }

        initOgurySDK(application, assetKey, OguryArguments(format, adUnitId, thumbnailSize), listener)
    }

    private fun getThumbnailSize(sizeString: String): Pair<Int, Int>? {
        try {
            val sizeParts: Array<String> = sizeString.split("x".toRegex()).toTypedArray()

            val width = sizeParts[0].toInt()
            val height = sizeParts[1].toInt()

            // Both sides must exceed 100 and at least one must reach 180. "180x120" passes, and
            // "150x150" is refused with a warning. Non-numeric or missing parts such as "200"
            // throw and are logged. Either way the result is null, and initAndParseKey continues
            // without a thumbnail size.
            if (width > 100 && height > 100 && (width >= 180 || height >= 180)) {
                return Pair(width, height)
            } else {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(OguryHelper::class.java, "Parsed thumbnail size: " + width + "x" + height + " does not satisfy Ogury requirements"))
                }
            }
        } catch (exception: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(OguryHelper::class.java, "Exception when parsing Ogury thumbnail size: ${exception.message}"))
            }
        }
        return null
    }

    /**
     * Holds the asset key of the first start request. It is set before the start outcome is known
     * and is never cleared here.
     */
    private var assetKeyInUse: String? = null

    @Synchronized
    fun initOgurySDK(application: Application, assetKey: String, arguments: OguryArguments, listener: LoadListener) {
        // A later call with the same key succeeds at once, without waiting for a start still in
        // progress. A different key is refused for as long as the first key stays recorded.
        if (assetKeyInUse != null && assetKeyInUse != assetKey) {
            listener.onFailed("Ogury already initialized with different asset key.")
        } else if (assetKeyInUse == null) {
            assetKeyInUse = assetKey
            Ogury.start(application, assetKey, object : OguryOnStartListener {
                override fun onFailed(oguryError: OguryError) {
                    listener.onFailed("Exception when initialising Ogury SDK ${oguryError.message}")
                }

                override fun onStarted() {
                    listener.onSucceeded(arguments)
                }
            })
        } else {
            listener.onSucceeded(arguments)
        }
    }

    /**
     * Tags match ignoring case, so "thumbnail" and "THUMBNAIL" both select THUMBNAIL.
     */
    private fun getFormat(formatString: String) = when {
        formatString.equals(THUMBNAIL_TAG, true) -> Format.THUMBNAIL
        formatString.equals(REWARDED_VIDEO_TAG, true) -> Format.REWARDED
        else -> Format.DEFAULT
    }

    class OguryArguments(val format: Format, val adUnitId: String, val thumbnailSize: Pair<Int, Int>?)
    enum class Format {
        DEFAULT, REWARDED, THUMBNAIL
    }

    private const val THUMBNAIL_TAG = "Thumbnail"
    private const val REWARDED_VIDEO_TAG = "RewardedVideo"
}
