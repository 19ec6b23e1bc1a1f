package com.taltator.addapptr

/**
 * `GraviteRTBOptions` class is used to take control on various options of RTB Gravite ads.
 * For more information please refer to [AATKitConfiguration.graviteRTBOptions]
 *
 * @property forceCloseButtonForMraid If it's set to `false` AATKit won't override MRAID close button. By default forces
 * AATKit uses 9 seconds to show close button, but this behaviour can be overriden by setting
 * [GraviteRTBOptions.forceCloseButtonForMraid] to `true` then close button will be presented immediately.
 */
data class GraviteRTBOptions(
    var forceCloseButtonForMraid: Boolean?
)
