package com.taltator.addapptr

/**
 * This is asked once per request and network. The network may be null.
 */
interface BannerRequestDelegate {

    // If returns false, targeting parameters won't be used
    fun shouldUseTargeting(request: BannerRequest, network: AdNetwork?): Boolean
}
