/*
 * Declares what a placement must offer the rest of the SDK: a name and debug data, activity
 * lifecycle callbacks, teardown, and hooks through which downloaded configs reach it.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.internal.config.Config
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

internal interface InternalPlacement {
    val name: String

    fun getDebugInfo(): PlacementDebugInfo

    /**
     * Nullable, so a placement may have no statistics listener attached.
     */
    var statisticsListener: AATKit.StatisticsListener?

    fun isActivityResumed(): Boolean

    fun destroy()

    fun onResume(activity: Activity)

    fun onPause()

    fun configsFinishedDownloading()

    fun onConfigDownloaded(configs: List<PlacementConfig>?)

    fun distributeAdConfigsWithSize(config: Config)
}
