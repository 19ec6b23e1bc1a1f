package com.taltator.addapptr.ad.vast

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.VASTRequestParameters

/**
 * Holds SpotX VAST request fields. App, regulation and content fields are sent under bracketed
 * keys such as app[name], regs[coppa] and content[title].
 */
class SpotXVASTRequestParameters : VASTRequestParameters() {

    /**
     * Optional app categories
     */
    @JvmField
    var appCat: String? = null

    /**
     * Optional app domain
     */
    @JvmField
    var appDomain: String? = null

    /**
     * Optional app quality/age rating
     */
    @JvmField
    var appQagmediarating: String? = null

    /**
     * Optional app name
     */
    @JvmField
    var appName: String? = null

    /**
     * Optional app privacy policy URL
     */
    @JvmField
    var appPrivacypolicy: String? = null

    /**
     * Optional app store URL
     */
    @JvmField
    var appStoreUrl: String? = null

    /**
     * Optional app version
     */
    @JvmField
    var appVersion: String? = null

    /**
     * Optional unique app identifier
     */
    @JvmField
    var appUId: String? = null

    /**
     * Set the maximum bitrate.
     */
    @JvmField
    var maxBitrate: Int? = null

    /**
     * Set the maximum video height in pixels
     */
    @JvmField
    var maxHeight: Int? = null

    /**
     * Set the maximum video width in pixels
     */
    @JvmField
    var maxWidth: Int? = null

    /**
     * Set the minimum bitrate.
     */
    @JvmField
    var minBitrate: Int? = null

    /**
     * Set the minimum video height in pixels
     */
    @JvmField
    var minHeight: Int? = null

    /**
     * Set the minimum video width in pixels
     */
    @JvmField
    var minWidth: Int? = null

    /**
     * device video player height in pixels
     */
    @JvmField
    var playerHeight: Int? = null

    /**
     * device video player width in pixels
     */
    @JvmField
    var playerWidth: Int? = null

    /**
     * used to tie the ad request to impressions and logs in the SpotX platform
     */
    @JvmField
    var playTime: Float? = null

    /**
     * children targeting
     */
    @JvmField
    var coppa: Boolean? = null

    /**
     * Optional pixel tracking paramter for video creatives
     * Accepts a comma delimited list of pixel tracking events to include with the creative renditions returned:
     *
     * auto - includes AUTOSTART tracking spcific in VAST creative rendition
     * creativeView - includes CREATIVEVIEW tracking spcific in VAST creative rendition
     * click - includes CLICKTRACKING and CLICKTHROUGH spcific in VAST creative rendition
     * impression - includes IMPRESSION spcific in VAST creative rendition
     * view - includes VIEWABLE spcific in VAST creative rendition
     * measurable - includes MEASURABLE spcific in VAST creative rendition
     * Or a value of "all" that will include all mapped tracking events within VAST creative rendition
     */
    @JvmField
    var vpix: String? = null

    /**
     * Optional filter for the VPAID library
     * Accepts a comma delimited list of VPAIDtypes to exclude from the creative renditions returned
     *
     * SDK - Excludes creatives that render using VPAID SDK
     *   or
     * Accepts a comma delimited list of VPAIDtypes that should be exclusively included to the creative renditions returned
     *
     * JS - Only includes creatives that render using VPAID JS
     */
    @JvmField
    var VPAID: String? = null

    /**
     * Content allrating
     */
    @JvmField
    var contentAllRating: String? = null

    /**
     * Content category
     */
    @JvmField
    var contentCat: String? = null

    /**
     * Content company_url
     */
    @JvmField
    var contentCompanyUrl: String? = null

    /**
     * Content qagmediarating
     */
    @JvmField
    var contentQagmediarating: String? = null

    /**
     * Content unique ID
     */
    @JvmField
    var contentId: String? = null

    /**
     * Content series
     */
    @JvmField
    var contentSeries: String? = null

    /**
     * Content title
     */
    @JvmField
    var contentTitle: String? = null

    /**
     * Identifies these parameters as belonging to the SpotX network.
     */
    override fun getAdNetwork(): AdNetwork {
        return AdNetwork.SPOTX
    }

    /**
     * Every value goes through addParameterToRequestMap, so unlike DFP and Smart AdServer, no
     * parameter is derived from VASTVersion or videoType here.
     */
    override fun getRequestParameters(): Map<String, String> {
        // HashMap gives no iteration order, so the grouping of the calls below does not carry into
        // the request.
        val map = HashMap<String, String>()
        // The brackets are part of the key string itself. For example, appCat is stored under the
        // literal key "app[cat]".
        addParameterToRequestMap("app[cat]", appCat, map)
        addParameterToRequestMap("app[domain]", appDomain, map)
        addParameterToRequestMap("app[qagmediarating]", appQagmediarating, map)
        addParameterToRequestMap("app[name]", appName, map)
        addParameterToRequestMap("app[privacypolicy]", appPrivacypolicy, map)
        addParameterToRequestMap("app[storeurl]", appStoreUrl, map)
        addParameterToRequestMap("app[ver]", appVersion, map)
        addParameterToRequestMap("app[uid]", appUId, map)

        // Each min and max pair is passed independently. Nothing here checks that a minimum does
        // not exceed its maximum.
        addParameterToRequestMap("max_bitrate", maxBitrate, map)
        addParameterToRequestMap("max_height", maxHeight, map)
        addParameterToRequestMap("max_width", maxWidth, map)
        addParameterToRequestMap("min_bitrate", minBitrate, map)
        addParameterToRequestMap("min_height", minHeight, map)
        addParameterToRequestMap("min_width", minWidth, map)
        addParameterToRequestMap("player_height", playerHeight, map)
        addParameterToRequestMap("player_width", playerWidth, map)
        // playTime is a Float, unlike the Int size and bitrate fields, so its text form comes from
        // a floating-point value.
        addParameterToRequestMap("playtime", playTime, map)
        // COPPA is sent as regs[coppa], not the tfcd key DFP uses for the same kind of flag.
        addParameterToRequestMap("regs[coppa]", coppa, map)
        addParameterToRequestMap("vpix", vpix, map)
        // This key is upper case, unlike every other key in this map. It matches the field name
        // exactly, so renaming the field alone does not change the key.
        addParameterToRequestMap("VPAID", VPAID, map)

        // The content fields all go under content[...] keys. content[all_rating] and
        // content[company_url] keep their underscores even though the field names are camel case.
        addParameterToRequestMap("content[all_rating]", contentAllRating, map)
        addParameterToRequestMap("content[cat]", contentCat, map)
        addParameterToRequestMap("content[company_url]", contentCompanyUrl, map)
        addParameterToRequestMap("content[qagmediarating]", contentQagmediarating, map)
        addParameterToRequestMap("content[id]", contentId, map)
        addParameterToRequestMap("content[series]", contentSeries, map)
        addParameterToRequestMap("content[title]", contentTitle, map)
        return map
    }
}
