/*
 * Three mutable counters for one ad config, all starting at zero; other code increments them.
 */
package com.taltator.addapptr.internal

import androidx.annotation.RestrictTo

/**
 * Requests and responses of one ad config within a placement.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class AdNetworkStatistics {
    var numRequests: Int = 0
    var numResponses: Int = 0
    var numImpressions: Int = 0
}
