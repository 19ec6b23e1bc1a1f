// Stand-in for the Gravite RTB SDK's RTBDSPInterstitialProtocol: only the members this project calls.
package com.rtb.sdk.protocols

import android.app.Activity

interface RTBDSPInterstitialProtocol : RTBDSPAdProtocol {
    var adDelegate: RTBDSPInterstitialDelegate?
    fun show(activity: Activity): Boolean
}
