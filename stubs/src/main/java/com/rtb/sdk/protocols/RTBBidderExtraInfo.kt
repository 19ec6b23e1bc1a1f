// Stand-in for the Gravite RTB SDK's RTBBidderExtraInfo: only the members this project calls.
package com.rtb.sdk.protocols

/** Tracking URLs of a won bid; the stand-in auction has no tracking server, so it passes none. */
class RTBBidderExtraInfo(val clickUrl: String?, val impressionUrl: String?)
