// Stand-in for Sourcepoint's CMP library SpConfig: only the members this project calls.
package com.sourcepoint.cmplibrary.model.exposed

import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.MessageLanguage

/** Built by `com.sourcepoint.cmplibrary.creation.config { ... }`. */
class SpConfig(
    val accountId: Int,
    val propertyId: Int,
    val propertyName: String,
    val messageLanguage: MessageLanguage,
    val campaigns: List<CampaignType>
) {
    /** Positive account and property ids, a non-blank property name and at least one campaign. */
    val isValid: Boolean
        get() = accountId > 0 && propertyId > 0 && propertyName.isNotBlank() && campaigns.isNotEmpty()

    override fun toString() =
        "SpConfig(accountId=$accountId, propertyId=$propertyId, propertyName=$propertyName, campaigns=$campaigns)"
}
