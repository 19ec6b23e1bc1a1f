/*
 * Splits a Unity ad id into a game id and an optional placement id, and initializes Unity Ads
 * once, for the first game id. It also tracks which placement ids are currently claimed. All
 * shared state lives in this object and every method is synchronized on it, so concurrent callers
 * see a consistent game id and placement list.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData

@RestrictTo(LIBRARY_GROUP_PREFIX)
object UnityHelper {
    private var gameIdInUse: String? = null
    private val placementsIdInUse = mutableListOf<String>()

    // adId format: "gameId[:placementId]"
    @Synchronized
    fun initAndExtractPlacementId(adId: String, activity: Activity): ActionResult<String?> {
        val adIdParts = adId.split(":")
        val gameId: String = adIdParts[0]
        // "abc:p1" gives game "abc" and placement "p1", while "abc" alone gives a null placement;
        // parts after the second are ignored.
        val placementId: String? = if (adIdParts.size > 1) adIdParts[1] else null
        if (gameIdInUse != null && gameIdInUse != gameId) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(UnityHelper::class.java, "Unity already initialized with different gameId. Check your network key configuration."))
            }
            // A different game id is an error, because the stored game id never changes once set.
            return ActionResult.Error("Unity already initialized with different gameId.")
        }
        if (gameIdInUse == null) {
            gameIdInUse = gameId
            UnityAds.initialize(activity, gameId)
            val privacyMetaData = MetaData(activity)
            // The privacy metadata is written only with the first initialization, so later changes
            // to the child-directed flag are not sent.
            privacyMetaData["user.nonbehavioral"] = ChildNetworkStopList.isChildDirected()
            privacyMetaData.commit()
        }
        return ActionResult.Success(placementId)
    }

    @Synchronized
    fun addPlacementIdInUse(placementId: String): ActionResult<Boolean> {
        // A placement id can be claimed only once until removePlacementIdInUse releases it, and
        // removing an unclaimed id does nothing.
        return if (placementsIdInUse.contains(placementId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(UnityHelper::class.java, "Unity already used the same placementId."))
            }
            ActionResult.Error("Unity already used the same placementId.")
        } else {
            placementsIdInUse.add(placementId)
            ActionResult.Success(true)
        }
    }

    @Synchronized
    fun removePlacementIdInUse(placementId: String) {
        placementsIdInUse.remove(placementId)
    }
}
