/*
 * Small stateless helpers for dp-to-pixel conversion, display metrics and a blocking bitmap
 * download.
 */
package com.taltator.addapptr.internal.module

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.util.Log
import android.util.TypedValue
import androidx.annotation.RestrictTo
import java.net.URL

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object Utils {
    /**
     * The float result is truncated: at density 1.5, 5 dp gives 7.5 and returns 7.
     */
    fun convertDpToPixel(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    fun screenSizePx(activity: Activity): Point {
        val metrics = activity.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    fun screenDensity(activity: Activity): Float = activity.resources.displayMetrics.density

    /**
     * Blocking download; call it off the main thread. Returns null when the image can't be had.
     */
    fun loadBitmap(url: String): Bitmap? = try {
        // use closes the stream whether or not decoding succeeds. decodeStream returns null for
        // data it cannot decode, and a malformed URL or an I/O error lands in the catch.
        URL(url).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        // Logs only when the logger allows the error level; either way the failure comes back as
        // null.
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.log(Log.ERROR, Logger.formatMessage(this, "Failed to load bitmap from $url"), e)
        }
        null
    }
}
