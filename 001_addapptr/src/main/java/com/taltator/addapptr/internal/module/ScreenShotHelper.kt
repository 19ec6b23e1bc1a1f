/*
 * Captures a view's current drawing into a new bitmap.
 */
package com.taltator.addapptr.internal.module

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object ScreenShotHelper {
    /**
     * Draws the view into a bitmap; null when it has not been laid out yet.
     */
    fun screenShot(view: View): Bitmap? {
        // A view not yet laid out has zero size, and creating a bitmap with a zero dimension would
        // throw.
        if (view.width <= 0 || view.height <= 0) return null
        // At 4 bytes per pixel, a 320×50 view takes 64,000 bytes.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
