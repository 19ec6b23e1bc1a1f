/*
 * Holds the settings an app hands over when starting the ad kit: rule caching, an alternative
 * bundle ID or a test-mode account, delegates, platform and ad network options, on top of the
 * consent and geolocation fields it inherits. The setters for the alternative bundle ID and the
 * test account ID log a warning when one overrides the other or an earlier value. They still store
 * the new value. toString lists every field and then appends the parent's string.
 */
package com.taltator.addapptr

import android.app.Application
import android.util.Log
import com.taltator.addapptr.internal.AATKitAbstractConfiguration
import com.taltator.addapptr.internal.module.Logger

class AATKitConfiguration(application: Application) : AATKitAbstractConfiguration() {

    @Deprecated("Initial rules feature is deprecated and will be removed in the future.")
    var initialRules: String? = null

    var isShouldCacheRules: Boolean = true

    var alternativeBundleId: String? = null
        set(alternativeBundleId) {
            // Only a warning: the new value, null included, is stored regardless.
            if (field != null) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Alternative bundle ID was already set! It will be overriden."))
                }
            }
            // A nonzero account ID counts as test mode being on; this setter leaves it unchanged
            // and only warns.
            if (testModeAccountId != 0) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Test mode was already enabled! It will be overriden by this bundle ID."))
                }
            }
            field = alternativeBundleId
        }

    var isShouldReportUsingAlternativeBundleId: Boolean = true

    var testModeAccountId: Int = 0
        set(testModeAccountId) {
            // Both values can end up set, since the new ID is still stored after this warning.
            if (alternativeBundleId != null) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Alternative bundle ID was already set! The test mode account ID will be ignored."))
                }
            }
            // Zero means test mode is off, so replacing any nonzero ID warns, even when the new
            // value is 0.
            if (field != 0) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Test mode was already enabled! Old value for test account ID will be overriden."))
                }
            }
            field = testModeAccountId
        }

    var delegate: AATKit.Delegate? = null

    @Deprecated("TCF-based rule skipping feature is deprecated and will be removed in the future.")
    var isShouldSkipRules: Boolean = false

    var isUseDebugShake: Boolean = true

    var useAutomaticPPID: Boolean = false

    var platform: Platform = Platform.ANDROID
    var reportsDelegate: ReportsDelegate? = null

    var adNetworkOptions: AATKitAdNetworkOptions? = null

    override fun toString(): String {
        // Each '\''.toString() closes a quoted value, so a null initialRules prints as 'null'.
        return "AATKitConfiguration{" +
            "consentRequired=" + isConsentRequired +
            ", consent=" + consent +
            ", useGeoLocation=" + isUseGeoLocation +
            ", initialRules='" + initialRules + '\''.toString() +
            ", shouldCacheRules=" + isShouldCacheRules +
            ", alternativeBundleId='" + alternativeBundleId + '\''.toString() +
            ", shouldReportUsingAlternativeBundleId=" + isShouldReportUsingAlternativeBundleId +
            ", testModeAccountId=" + testModeAccountId +
            ", delegate=" + delegate +
            ", useDebugShake=" + isUseDebugShake +
            ", useAutomaticPPID=" + useAutomaticPPID +
            ", application=" + application +
            ", platform=" + platform +
            ", reportsDelegate=" + reportsDelegate +
            ", adNetworkOptions=" + adNetworkOptions +
            "} " + super.toString()
    }

    /**
     * Assigned from the constructor parameter at construction, so toString sees it even though it
     * is declared later.
     */
    val application: Application = application

    interface ReportsDelegate {
        fun onReportsSent(report: String)
    }

    enum class Platform(val platformPrefix: String, val modelPrefix: String) {
        ANDROID("android.", "Android"),
        HUAWEI("huawei.", "Huawei");

        override fun toString(): String {
            // No separator sits between the two fields, giving
            // Platform{platformPrefix='android.'modelPrefix='Android'}.
            return "Platform{" +
                "platformPrefix='" + platformPrefix +
                '\''.toString() +
                "modelPrefix='" + modelPrefix +
                '\''.toString() +
                '}'.toString()
        }
    }
}
