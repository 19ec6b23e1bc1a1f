/*
 * Contract for requesting and cancelling banner ads and counting ad space.
 */
package com.taltator.addapptr

interface BannerPlacement {
    fun requestAd(
        request: BannerRequest?,
        listener: BannerRequestCompletionListener?
    )

    fun cancel(request: BannerRequest)
    fun countAdSpace()
}
