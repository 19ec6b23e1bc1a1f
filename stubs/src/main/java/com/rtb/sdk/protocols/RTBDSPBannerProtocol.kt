// Stand-in for the Gravite RTB SDK's RTBDSPBannerProtocol: only the members this project calls.
package com.rtb.sdk.protocols

import android.util.Size
import android.view.View

interface RTBDSPBannerProtocol : RTBDSPAdProtocol {
    var adDelegate: RTBDSPBannerDelegate?
    fun getBannerView(): View?
    fun setBannerSize(size: Size)
}
