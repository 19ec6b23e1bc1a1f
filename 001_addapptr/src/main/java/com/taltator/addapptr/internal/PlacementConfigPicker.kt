/*
 * Finds the placement's own settings by exact name; a null list or no matching name gives null,
 * which the placement then receives as no settings.
 */
package com.taltator.addapptr.internal

import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.config.PlacementConfig

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object PlacementConfigPicker {
    /**
     * The rules' settings for the named placement; the first one when the rules hold several.
     */
    fun selectPlacementConfig(configs: List<PlacementConfig>?, placementName: String): PlacementConfig? =
        configs?.firstOrNull { it.placementName == placementName }
}
