/*
 * Declares loadInternal abstract again, so each app-open adapter must implement the variant that
 * also receives a nullable gpid.
 */
package com.taltator.addapptr.internal.ad

import android.app.Activity
import androidx.annotation.RestrictTo

/**
 * App-open ad network adapters derive from this class.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class AppOpenAd : FullscreenAd() {
    abstract override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean
}
