package com.taltator.addapptr.internal.config

import androidx.annotation.RestrictTo

/**
 * One rules document: the waterfall entries and the placements' settings, by placement name.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class Config(
    val adConfigs: List<AdConfig>,
    val placementConfigs: Map<String, List<PlacementConfig>>
)
