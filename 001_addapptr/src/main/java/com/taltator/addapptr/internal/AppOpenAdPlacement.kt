/*
 * Fullscreen-sized placement that always answers true to isAppOpenPlacement, so callers can tell
 * it apart.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.PlacementSize

class AppOpenAdPlacement(name: String) : FullscreenPlacement(name, PlacementSize.Fullscreen) {
    companion object {
        const val APP_OPEN_PREFIX = "AppOpen:"
    }

    override val isAppOpenPlacement: Boolean
        get() = true
}
