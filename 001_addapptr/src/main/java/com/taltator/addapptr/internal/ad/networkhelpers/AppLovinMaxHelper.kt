/*
 * Tracks which AppLovinMax ad unit ids are currently claimed, so that one id is held by only one
 * caller at a time. An id added here stays blocked until removeUnitIdInUse releases it.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.module.Logger

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal object AppLovinMaxHelper {

    /**
     * This list is only read or changed inside synchronized methods, and the contains check before
     * appending keeps each id in it at most once.
     */
    private val unitsIdInUse = mutableListOf<String>()

    // Registers the ad unit id; returns false if it is already in use
    @Synchronized
    fun addUnitIdInUse(unitId: String): Boolean {
        return if (unitsIdInUse.contains(unitId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(AppLovinMaxHelper::class.java, "AppLovinMax already used the same adUnitId."))
            }
            false
        } else {
            unitsIdInUse += unitId
            true
        }
    }

    @Synchronized
    fun removeUnitIdInUse(unitId: String) {
        unitsIdInUse -= unitId
    }
}
