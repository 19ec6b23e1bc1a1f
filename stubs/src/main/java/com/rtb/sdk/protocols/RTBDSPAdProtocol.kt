// Stand-in for the Gravite RTB SDK's RTBDSPAdProtocol: only the members this project calls.
package com.rtb.sdk.protocols

import android.app.Activity

/**
 * A bidder that can render the creative it won with. [requestId] and [adID] are optional for a
 * bidder: by default it has no ad id and ignores the request id.
 */
interface RTBDSPAdProtocol : RTBDSP {
    var activity: Activity?

    var requestId: String?
        get() = null
        set(@Suppress("UNUSED_PARAMETER") value) {}

    val adID: String?
        get() = null

    fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo)
    fun pause()
    fun resume(activity: Activity)
    fun unload()
}
