// Stand-in for Sourcepoint's CMP library ConsentAction: only the members this project calls.
package com.sourcepoint.cmplibrary.model

import com.sourcepoint.cmplibrary.exception.CampaignType

/** The user's answer to a message: accept all ([acceptAll] true) or reject all. */
class ConsentAction(val campaignType: CampaignType, val acceptAll: Boolean) {
    override fun toString() = "ConsentAction(campaignType=$campaignType, acceptAll=$acceptAll)"
}
