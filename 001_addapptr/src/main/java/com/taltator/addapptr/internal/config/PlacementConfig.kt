package com.taltator.addapptr.internal.config

import androidx.annotation.RestrictTo

/**
 * The rules' settings for one placement: its refresh time (seconds) and frequency caps (0 = none).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class PlacementConfig(
    val placementName: String,
    val refreshTime: Long = 0L,
    val maxImpressionsPerSession: Int = 0,
    val maxImpressionsPerHour: Int = 0,
    val maxImpressionsPerDay: Int = 0,
    val maxImpressionsPerWeek: Int = 0,
    val maxImpressionPerMonth: Int = 0,
    val minTimeBetweenImpressions: Int = 0
)
