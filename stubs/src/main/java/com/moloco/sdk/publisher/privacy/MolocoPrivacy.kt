// Stand-in for the Moloco SDK's MolocoPrivacy: only the members this project calls.
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {
    @Volatile
    var privacySettings: PrivacySettings = PrivacySettings()
        private set

    @JvmStatic
    fun setPrivacy(settings: PrivacySettings) {
        privacySettings = settings
    }

    class PrivacySettings(
        val isUserConsent: Boolean? = null,
        val isAgeRestrictedUser: Boolean? = null,
    )
}
