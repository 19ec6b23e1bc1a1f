// Stand-in for the Gravite RTB SDK's RTBDSPRewardedVideoProtocol: only the members this project calls.
package com.rtb.sdk.protocols

import android.app.Activity

interface RTBDSPRewardedVideoProtocol : RTBDSPAdProtocol {
    var adDelegate: RTBDSPRewardedVideoDelegate?
    fun show(activity: Activity): Boolean
}
