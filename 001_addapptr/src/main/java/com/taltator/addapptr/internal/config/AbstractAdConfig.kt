/*
 * Base type for placement config entries that carry a priority and a mediation type, with
 * subclasses supplying a percentage and a copy. Equality uses only priority and mediation type.
 */
package com.taltator.addapptr.internal.config

import androidx.annotation.RestrictTo
import com.taltator.addapptr.MediationType

/**
 * A single of many elements defining the placement configuration
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
abstract class AbstractAdConfig(val priority: Int, val mediationType: MediationType) {

    /**
     * Mutable and left out of equals and hashCode, so changing it never alters equality.
     */
    var lastTryTimestamp: Long = 0

    fun isRtaRule(): Boolean {
        return mediationType == MediationType.AUCTION
    }

    abstract fun copy(): AbstractAdConfig

    abstract val percentage: Int

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Entries of different subclasses never compare equal, even with matching fields.
        if (javaClass != other?.javaClass) return false

        other as AbstractAdConfig

        if (priority != other.priority) return false
        if (mediationType != other.mediationType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = priority
        result = 31 * result + mediationType.hashCode()
        return result
    }
}
