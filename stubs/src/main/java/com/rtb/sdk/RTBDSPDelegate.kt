// Stand-in for the Gravite RTB SDK's RTBDSPDelegate: only the members this project calls.
package com.rtb.sdk

import com.rtb.sdk.protocols.RTBDSP

/** Receives a bidder's signals (its bid) or its failure to give any. */
interface RTBDSPDelegate {
    fun didCollectSignals(adapter: RTBDSP, signals: Map<String, Any>)
    fun didFailToCollectSignals(adapter: RTBDSP, error: String)
}
