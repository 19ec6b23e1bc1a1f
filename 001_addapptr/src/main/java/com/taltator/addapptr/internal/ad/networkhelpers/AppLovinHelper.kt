/*
 * Tracks which AppLovin zone ids are in use so the same zone id is never claimed twice. Adding a
 * duplicate returns false, and removing an id frees it for reuse. Both calls synchronize on the
 * object.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object AppLovinHelper {

    private val zonesIdInUse: MutableList<String> = ArrayList()

    @Synchronized
    fun addZoneIdInUse(zoneId: String): Boolean {
        return if (zonesIdInUse.contains(zoneId)) {
            Logger.w(this::class.java, "AppLovin already used the same zoneId.")
            false
        } else {
            zonesIdInUse.add(zoneId)
            true
        }
    }

    @Synchronized
    fun removeZoneIdInUse(zoneId: String) {
        zonesIdInUse.remove(zoneId)
    }

}
