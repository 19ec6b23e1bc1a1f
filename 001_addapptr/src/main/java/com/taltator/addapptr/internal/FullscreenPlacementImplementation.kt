/*
 * Fullscreen placement built on FullscreenPlacementAbstract with the FULLSCREEN ad type, adding
 * the public listener property and a snapshot of its state for debugging.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdType
import com.taltator.addapptr.FullscreenPlacement
import com.taltator.addapptr.FullscreenPlacementListener
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

class FullscreenPlacementImplementation(name: String) :
    FullscreenPlacementAbstract(name, AdType.FULLSCREEN), FullscreenPlacement {

    /**
     * One object set here fills three listener roles; the getter returns adDisplayListener only
     * when it is a FullscreenPlacementListener, and null otherwise.
     */
    override var listener: FullscreenPlacementListener?
        get() = adDisplayListener as? FullscreenPlacementListener
        set(value) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Setting listener " + value + " for fullscreen placement " + realName + "(reporting name: " + reportingName + ")."
                    )
                )
            }
            adDisplayListener = value
            haveAdListener = value
            noAdListener = value
        }

    /**
     * Reads the current state at call time, including the frequency cap limits and whether the
     * provider is loading, which is false when there is no provider.
     */
    public override fun getDebugInfo(): PlacementDebugInfo {
        return PlacementDebugInfo(
            name,
            "FullscreenPlacement",
            frequencyCapHandler.debugInfo,
            0L,
            initialDelay,
            remainingTimeBeforeStartLoading,
            loadedAdNames,
            provider?.isLoading ?: false,
            isAdQualityActive,
            null,
            lastShownAd,
            null
        )
    }

}
