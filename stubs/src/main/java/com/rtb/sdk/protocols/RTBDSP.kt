// Stand-in for the Gravite RTB SDK's RTBDSP bidder base protocol: only the members this project calls.
package com.rtb.sdk.protocols

import com.rtb.sdk.RTBDSPDelegate

/**
 * A bidder taking part in the stand-in auction. The SDK sets [signalsDelegate] and calls
 * [loadSignals]; the bidder answers through the delegate with its signals (its bid) or a failure.
 */
interface RTBDSP {
    val bidderName: String
    var signalsDelegate: RTBDSPDelegate?
    fun loadSignals()
}
