// Stand-in for Sourcepoint's CMP library `config { }` builder: only the members this project calls.
package com.sourcepoint.cmplibrary.creation

import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

/** `config { accountId = 1; propertyId = 2; propertyName = "app"; +CampaignType.GDPR }` */
fun config(block: SpConfigBuilder.() -> Unit): SpConfig = SpConfigBuilder().apply(block).build()

class SpConfigBuilder {
    var accountId: Int = 0
    var propertyId: Int = 0
    var propertyName: String = ""
    var messLanguage: MessageLanguage = MessageLanguage.ENGLISH
    private val campaigns = mutableListOf<CampaignType>()

    operator fun CampaignType.unaryPlus() {
        campaigns += this
    }

    fun build() = SpConfig(accountId, propertyId, propertyName, messLanguage, campaigns.toList())
}
