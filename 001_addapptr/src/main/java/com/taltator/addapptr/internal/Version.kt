/*
 * Holds two version strings seeded from BuildConfig; @JvmField makes them plain static fields, and
 * both stay writable at runtime.
 */
package com.taltator.addapptr.internal

import androidx.annotation.RestrictTo
import com.taltator.addapptr.BuildConfig

/**
 * The SDK's version strings; PluginVersioningTool appends the plugin's tag to both.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object Version {
    @JvmField
    var NAME: String = BuildConfig.SHORT_VERSION_NAME

    @JvmField
    var FULL_NAME: String = BuildConfig.VERSION_NAME
}
