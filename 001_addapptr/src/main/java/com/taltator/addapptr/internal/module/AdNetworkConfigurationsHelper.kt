/*
 * Process-wide holder for one AATKitAdNetworkOptions instance, null until assigned, readable
 * through the property or the function.
 */
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.AATKitAdNetworkOptions

/**
 * Object holding AATKitAdNetworkOptions.
 */
internal object AdNetworkConfigurationsHelper {
    var adNetworkOptions: AATKitAdNetworkOptions? = null

    @JvmName("adNetworkOptionsFn") fun getAdNetworkOptions(): AATKitAdNetworkOptions? = adNetworkOptions
}
