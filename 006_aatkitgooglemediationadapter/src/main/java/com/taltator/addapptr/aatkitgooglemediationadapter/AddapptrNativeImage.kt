/*
 * Presents a drawable and its source URL as a Google native ad image, parsing the URL on each
 * getUri call and reporting a fixed scale of 1.0.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter

import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.nativead.NativeAd

class AddapptrNativeImage(
    private val url: String,
    private val drawable: Drawable) : NativeAd.Image() {

    override fun getDrawable(): Drawable {
        return drawable
    }

    override fun getUri(): Uri {
        return Uri.parse(url)
    }

    override fun getScale(): Double {
        return 1.0
    }

}
