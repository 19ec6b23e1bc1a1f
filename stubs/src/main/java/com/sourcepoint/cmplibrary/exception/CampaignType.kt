// Stand-in for Sourcepoint's CMP library CampaignType: only the members this project calls.
package com.sourcepoint.cmplibrary.exception

enum class CampaignType {
    GDPR
}
