package com.taltator.addapptr.ad.vast

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.VASTRequestParameters

/**
 * Holds Smart AdServer VAST request fields and maps them to that server's short query names, such
 * as vdmax, vph and vaf.
 */
class SmartAdServerVASTRequestParameters : VASTRequestParameters() {

    /**
     * The page domain. It should have current app bundle id. Example: "com.your.app"
     */
    @JvmField
    var pageDomain: String? = null

    /**
     * [Optional] Video player height.
     */
    @JvmField
    var height: Int? = null

    /**
     * [Optional] Video player width.
     */
    @JvmField
    var width: Int? = null

    /**
     * [Optional] The maximum duration in seconds. Note that this and the following parameter must be defined together.
     * Example: vdmax=30
     */
    @JvmField
    var maxDurationInSeconds: Int? = null

    /**
     * [Optional] The minimum duration in seconds. Note that this and the previous parameter must be defined together.
     * Example: vdmin=10
     */
    @JvmField
    var minDurationInSeconds: Int? = null

    /**
     * [Optional] Can the video player run flash video?
     * Available values: true, false
     */
    @JvmField
    var flashVideoAccepted: Boolean? = null

    /**
     * [Optional] Video player playback method: click to play or auto play
     * Available values: 1: Initiates on page load with sound on, 2: Initiates on page load with sound off by default ,
     * 3: Initiates on click with sound on, 4: Initiates on mouse-over with sound on , 5: Initiates on entering viewport with sound on ,
     * 6: Initiates on entering viewport with sound off by default.
     */
    @JvmField
    var playbackMethod: Int? = null

    /**
     * [Optional] Minimum bitrate for media file download.
     */
    @JvmField
    var minBitRate: Int? = null

    /**
     * [Optional] Maximum bitrate for media file download.
     */
    @JvmField
    var maxBitRate: Int? = null

    override fun getRequestParameters(): Map<String, String> {
        // HashMap gives no iteration order, so the order of the calls below says nothing about the
        // order of the parameters.
        val map = HashMap<String, String>()
        addParameterToRequestMap("pgdomain", pageDomain, map)
        // out is always derived from VASTVersion, for example 4 gives "vast4". There is no field
        // to override it. When VASTVersion is null, nothing is written for out here.
        if (null != VASTVersion)
            map["out"] = "vast$VASTVersion"
        // ab uses numeric codes 1, 2 and 3, unlike the text values DFP uses for the same
        // videoType.
        addParameterToRequestMap("ab", convertVideoTypeToParameterValue(videoType), map)
        // Nothing here makes vdmax and vdmin be set together. Callers must set both or neither.
        addParameterToRequestMap("vdmax", maxDurationInSeconds, map)
        addParameterToRequestMap("vdmin", minDurationInSeconds, map)
        addParameterToRequestMap("vbrmin", minBitRate, map)
        addParameterToRequestMap("vbrmax", maxBitRate, map)
        addParameterToRequestMap("vph", height, map)
        addParameterToRequestMap("vpw", width, map)
        addParameterToRequestMap("vpmt", playbackMethod, map)
        addParameterToRequestMap("vaf", flashVideoAccepted, map)
        return map
    }

    override fun getAdNetwork(): AdNetwork {
        return AdNetwork.SMARTAD
    }

    companion object {
        @JvmStatic
        fun convertVideoTypeToParameterValue(videoType: VideoType?): String? =
            when (videoType) {
                VideoType.PreRoll -> "1"
                VideoType.MidRoll -> "2"
                VideoType.PostRoll -> "3"
                null -> null
            }
    }
}
