package com.taltator.addapptr.ad.vast

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.VASTRequestParameters

/**
 * Holds DFP-specific VAST request fields. getRequestParameters maps each one to its DFP query
 * name, which often differs from the field name: listOfSizes to ciu_szs, publisherProvider to pp,
 * coppa to tfcd, isDelayedImpression to unviewed_position_start.
 */
class DFPVASTRequestParameters : VASTRequestParameters() {

    /**
     * Ad rule flag, sent as "ad_rule".
     */
    @JvmField
    var adRule: Int? = null

    /**
     * Either a single size or a comma separated list of sizes. A size consists of 2 integers separated by an x (ex: 300x250,275x155).
     * Only applicable if sz is set and your video description contains companion ads.
     */
    @JvmField
    var listOfSizes: String? = null

    /**
     * The unique identifier for a video asset in your CMS. This ID allows you to serve different context appendages to different ads based on the type of video.
     * If set, you will receive this value from Google when you sign up for CMS integration.
     */
    @JvmField
    var cmsid: String? = null

    /**
     * The video ID for where the SDK is rendering.
     */
    @JvmField
    var vid: String? = null

    /**
     * The host language set on the video player.
     */
    @JvmField
    var hl: String? = null

    /**
     * The ordinal number of this video (e.g., if you're serving the first video within the page, it would be 1, if the second 2...). It may remain unset, but the variable must be empty (e.g., nofb=&) unless it is used.
     */
    @JvmField
    var nofb: Int? = null

    /**
     * The content provider (publisher) ID, or CPN, associated with this ad unit. The request is aborted if publisher_provided_id is not included when the pal flag is set to 1.
     * If set, you will receive this value from Google when you sign up for publisher provided identification.
     */
    @JvmField
    var publisherProvider: String? = null

    /**
     * Contains any custom targeting parameters applicable to content.
     */
    @JvmField
    var customParameters: String? = null

    /**
     * Indicates whether you would like to enable or disable child-directed treatment for the request.
     * By setting this flag to true, you certify that this notification is accurate.
     * For users in the European Economic Area (EEA), if npa is used in addition to this setting parameter, then non-personalized ads are served.
     */
    @JvmField
    var coppa: Boolean? = null

    /**
     * The maximum duration of any ad that may be returned by the ad server, specified in seconds.
     */
    @JvmField
    var maxDurationInSeconds: Int? = null

    /**
     * The minimum duration of any ad that may be returned by the ad server, specified in seconds.
     */
    @JvmField
    var minDurationInSeconds: Int? = null

    /**
     * To detect user's screen size pass "sz=" in body before making the request to google. This is how you do it:
     *
     * params.size = "${Resources.getSystem().displayMetrics.widthPixels}x${Resources.getSystem().displayMetrics.heightPixels}"
     */
    @JvmField
    var size: String? = null

    /**
     * A flag which determines the timing of impressions recording. If set to false, impressions will be recorded before the ad is presented to the user.
     * If set to true, a viewed impression will be reported when the player notifies the SDK that the video has started.
     */
    @JvmField
    var isDelayedImpression: Boolean? = null

    /**
     * Lets you associate an ID with your ad requests. This ID is helpful when communicating with Google so that your publisher account can be quickly
     * identified for troubleshooting purposes. The publisher_provided_id must be included when the pal flag is set to 1 to indicate the publisher has
     * partnered with Google to provide a publisher identification solution.
     * Note: The ppid shouldn't be used as a unique identifier for tracking or persistent storage of an identifier; for that, a dedicated mobile advertising
     *       ID should be used. Google has worked with many platforms to create unique, resettable mobile advertising IDs for this purpose that can be
     *       accessed through the advertising identifier APIs provided by Android.
     */
    @JvmField
    var publisherId: String? = null

    /**
     * URL describing the video, sent as "description_url".
     */
    @JvmField
    var descriptionUrl: String? = null

    /**
     * Resp	Description
     * xml	Pass XML back to the client (default).
     * json	Pass JSON back to the client
     */
    @JvmField
    var outputFormat: String? = null

    /**
     * Position of the ad in relation to other ads in the pod. The first ad is 1, the second ad is 2, and so on.
     */
    @JvmField
    var pod: Int? = null

    /**
     * Position of the ad in relation to the video stream.
     * 1 - Pre-roll
     * 2 - Mid-roll
     * 3 - Post-roll
     */
    @JvmField
    var ppos: Int? = null

    /**
     * The maximum number of ads you are requesting in the ad pod.
     */
    @JvmField
    var mridx: Int? = null

    /**
     * Enables/disables lightbox close button. Accepted values are true (enable button) or false (disable button).
     */
    @JvmField
    var lip: Boolean? = null

    /**
     * The minimum duration for preloading an ad, in milliseconds.
     */
    @JvmField
    var pmnd: Long? = null

    /**
     * The maximum duration for preloading an ad, in milliseconds.
     */
    @JvmField
    var pmxd: Long? = null

    /**
     * The maximum number of ads you are requesting in your pod when preloading.
     */
    @JvmField
    var pmad: Int? = null

    /**
     * Builds a fresh map on each call, so changing a field affects only later calls. The lip and
     * output values are written directly and do not go through addParameterToRequestMap.
     */
    override fun getRequestParameters(): Map<String, String> {
        // mutableMapOf keeps insertion order, so keys iterate in the order of the calls below.
        // Writing the same key again replaces the earlier value.
        val map = mutableMapOf<String, String>()
        addParameterToRequestMap("ad_rule", adRule, map)
        addParameterToRequestMap("ciu_szs", listOfSizes, map)
        addParameterToRequestMap("cmsid", cmsid, map)
        addParameterToRequestMap("vid", vid, map)
        addParameterToRequestMap("hl", hl, map)
        addParameterToRequestMap("nofb", nofb, map)
        addParameterToRequestMap("pp", publisherProvider, map)
        addParameterToRequestMap("scp", customParameters, map)

        // A default output is derived only when VASTVersion is set and outputFormat is null. For
        // example, VASTVersion 3 gives "xml_vast3". An explicit outputFormat skips this branch, so
        // it always wins over the derived value.
        if (VASTVersion != null && outputFormat == null)
            map["output"] = "xml_vast$VASTVersion"

        // This runs after the default is written. Moving it above the branch would not change
        // which value wins, because the branch only runs when outputFormat is null.
        addParameterToRequestMap("output", outputFormat, map)
        // vpos takes the text form (preroll, midroll, postroll) from videoType. It is separate
        // from the numeric ppos field below, and the two are not checked against each other.
        addParameterToRequestMap("vpos", convertVideoTypeToParameterValue(videoType), map)
        addParameterToRequestMap("tfcd", coppa, map)
        addParameterToRequestMap("max_ad_duration", maxDurationInSeconds, map)
        addParameterToRequestMap("min_ad_duration", minDurationInSeconds, map)
        addParameterToRequestMap("sz", size, map)
        addParameterToRequestMap("unviewed_position_start", isDelayedImpression, map)
        addParameterToRequestMap("ppid", publisherId, map)
        addParameterToRequestMap("description_url", descriptionUrl, map)
        addParameterToRequestMap("pod", pod, map)
        addParameterToRequestMap("ppos", ppos, map)
        addParameterToRequestMap("mridx", mridx, map)
        // lip is written only when it is true. Both false and null leave the key out, so
        // "lip=false" is never produced here.
        lip?.let {
            if (it) {
                map["lip"] = "true"
            }
        }
        addParameterToRequestMap("pmnd", pmnd, map)
        addParameterToRequestMap("pmxd", pmxd, map)
        addParameterToRequestMap("pmad", pmad, map)
        return map
    }

    /**
     * Identifies these parameters as belonging to the DFP network.
     */
    override fun getAdNetwork(): AdNetwork {
        return AdNetwork.DFP
    }

    companion object {
        /**
         * JvmStatic lets Java callers use
         * DFPVASTRequestParameters.convertVideoTypeToParameterValue without going through
         * Companion.
         */
        @JvmStatic
        fun convertVideoTypeToParameterValue(videoType: VideoType?): String? =
            videoType?.let {
                when (it) {
                    VideoType.PreRoll -> "preroll"
                    VideoType.MidRoll -> "midroll"
                    VideoType.PostRoll -> "postroll"
                }
            }
    }
}
