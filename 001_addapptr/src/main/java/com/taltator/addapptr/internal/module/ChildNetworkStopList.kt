/*
 * Filters ad networks for child-directed traffic: after setIsChildDirected(true), every network
 * outside the fixed family-safe set is skipped.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AdNetwork

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object ChildNetworkStopList {
    private val familySafeNetworks = setOf(
        AdNetwork.ADMOB,
        AdNetwork.DFP,
        AdNetwork.DFPDIRECT,
        AdNetwork.INMOBI,
        AdNetwork.IRONSOURCENEW,
        AdNetwork.KIDOZ,
        AdNetwork.SUPERAWESOME,
        AdNetwork.UNITY,
        AdNetwork.VUNGLE2
    )

    var isChildDirected: Boolean = false
        private set

    @JvmName("isChildDirectedFn") fun isChildDirected(): Boolean = isChildDirected

    fun setIsChildDirected(isChildDirected: Boolean) {
        this.isChildDirected = isChildDirected
    }

    /**
     * Example: with the flag on, ADMOB gives false and any unlisted network gives true; with the
     * flag off, every network gives false.
     */
    fun shouldSkipNetwork(network: AdNetwork): Boolean =
        isChildDirected && !familySafeNetworks.contains(network)
}
