package com.taltator.addapptr.internal

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RestrictTo
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.gms.ads.MobileAds
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.Consent
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.SimpleConsent
import com.taltator.addapptr.consent.TCF2ConsentReader
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.ConsentVendorsHandler
import com.taltator.addapptr.internal.module.LiveRampManager
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.tcfdecoder.decoder.TCStringDecoder
import com.ironsource.mediationsdk.IronSource
import com.rtb.sdk.RTBSDKManager
import com.tappx.sdk.android.Tappx
import com.unity3d.ads.metadata.MetaData
import java.util.Date

/**
 * This class bridges obtained instance of [Consent] to networks' SDKs.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object ConsentHelper {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private const val ONE_DAY = 86400000L // amount of milliseconds in a day

    internal var configuration: AATKitAbstractConfiguration? = null
    /**
     * When true, shouldReshowCMP returns DO_NOT_SHOW before any other check.
     */
    internal var consentStringUpdatedDuringSession = false

    // SharedPreference listeners used to react to consent string changes
    private var tcfSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /**
     * Android keeps change listeners only weakly, so these fields hold the strong references that
     * keep them registered.
     */
    private var ccpaSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var additionalConsentSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * Reconfigures [ConsentHelper] with given [AATKitAbstractConfiguration].
     * Additionally it iterates over the SDKs that require setting up and configures them appropriately.
     * @param configuration [AATKitAbstractConfiguration] with Consent set
     * @param context Android's [Context]
     */
    fun reconfigure(configuration: AATKitAbstractConfiguration, context: Context) {
        // Stored first because every getter below reads the consent through this field.
        this.configuration = configuration

        val consent = this.configuration?.consent

        // Only a non-managed ConsentImplementation gets the TCF listener. Switching to a
        // ManagedConsent or any other type unregisters it.
        if (consent is ConsentImplementation && consent !is ManagedConsent) {
            if (tcfSharedPreferenceChangeListener == null) {
                // The lambda captures the context of the call that created it. The consent is read
                // from the current configuration when the string changes.
                tcfSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
                    if (key == "IABTCF_TCString") {
                        // The work is posted rather than run inside the change callback. If the
                        // notifying thread has no Looper, it falls back to the main Looper.
                        Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
                            if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "SharedPreferences value for consent string changed."))

                            (this.configuration?.consent as? ConsentImplementation)?.reconfigure(context)
                            // Only a TCF string change forces the config to reload; CCPA and
                            // additional-consent changes only reconfigure.
                            AATKit.getAdController()?.configDownloader?.forceReload()
                            reconfigureNetworks(context)
                        }
                    }
                }

                // This is the default preferences file where the IAB keys are read from. Register
                // and unregister must use the same name so they hit the same SharedPreferences
                // instance.
                context.getSharedPreferences(
                    context.packageName + "_preferences", Context.MODE_PRIVATE
                ).registerOnSharedPreferenceChangeListener(tcfSharedPreferenceChangeListener)
            }
        } else if (tcfSharedPreferenceChangeListener != null) {
            context.getSharedPreferences(
                context.packageName + "_preferences", Context.MODE_PRIVATE
            ).unregisterOnSharedPreferenceChangeListener(tcfSharedPreferenceChangeListener)
            // Clearing the field lets a later qualifying consent register a fresh listener.
            tcfSharedPreferenceChangeListener = null
        }

        // Registered once for the lifetime of the object, regardless of consent type. The consent
        // is read from the current configuration when the string changes.
        if (ccpaSharedPreferenceChangeListener == null) {
            ccpaSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
                if (key == "IABUSPrivacy_String") {
                    Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
                        if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "SharedPreferences value for CCPA consent string changed."))
                        // Unlike the TCF listener, this one also reconfigures a ManagedConsent,
                        // because it only checks for ConsentImplementation.
                        val currentConsent = this.configuration?.consent
                        if (currentConsent is ConsentImplementation) {
                            currentConsent.reconfigure(context)
                        }
                        reconfigureNetworks(context)
                    }
                }
            }

            context.getSharedPreferences(
                context.packageName + "_preferences", Context.MODE_PRIVATE
            ).registerOnSharedPreferenceChangeListener(ccpaSharedPreferenceChangeListener)
        }

        if (additionalConsentSharedPreferenceChangeListener == null) {
            additionalConsentSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
                if (key == "IABTCF_AddtlConsent") {
                    Handler(Looper.myLooper() ?: Looper.getMainLooper()).post {
                        if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "SharedPreferences value for additional consent string changed."))
                        // An additional-consent change refreshes partner data but does not
                        // reconfigure the consent object.
                        ConsentVendorsHandler.updateMorePartnersData(context)
                        reconfigureNetworks(context)
                    }
                }
            }

            context.getSharedPreferences(
                context.packageName + "_preferences", Context.MODE_PRIVATE
            ).registerOnSharedPreferenceChangeListener(additionalConsentSharedPreferenceChangeListener)
        }

        // The consent is reconfigured and partner data updated before the networks, so the network
        // setup reads current values.
        if (consent is ConsentImplementation) {
            consent.reconfigure(context)
        } else {
            if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Obtained Consent is not an instance of allowed classes!"))
        }

        ConsentVendorsHandler.updateMorePartnersData(context)
        reconfigureNetworks(context)
    }

    /**
     * Reconfigures network SDKs with obtained consented.
     *
     * @param context Android's [Context]
     */
    fun reconfigureNetworks(context: Context) {
        if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Reconfigured with consentRequired: $isConsentRequired, consent: ${configuration?.consent}"))
        // Every consent change (the app's, a CMP's or the stored strings') passes here; it lifts a
        // LiveRamp 451 block.
        LiveRampManager.onConsentChanged()

        // Each call starts a new thread, so two reconfigurations can run at the same time. Every
        // network sits in its own try block so that one SDK failing does not skip the rest.
        Thread {
            try {
                // Google
                if (!(isConsentRequired && this.consentString == null && this.ccpaConsentString == null)) {
                    MobileAds.initialize(context)
                }
            } catch (t: Throwable) {
                if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Exception when initializing Google Mobile Ads: $t"))
            }

            // AppLovin
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.APPLOVIN) || SupportedNetworks.hasSDKForNetwork(AdNetwork.APPLOVINMAX)) {
                try {
                    // If no CCPA string is set, hasCCPAConsent is null and the do-not-sell flag is
                    // left untouched.
                    hasCCPAConsent?.let {
                        AppLovinPrivacySettings.setDoNotSell(!it, context)
                    }
                    if (isConsentRequired) {
                        // APPLOVIN's consent drives both APPLOVIN and APPLOVINMAX. UNKNOWN leaves
                        // the SDK's user-consent setting unchanged.
                        if (getConsentForNetwork(AdNetwork.APPLOVIN) == NonIABConsent.OBTAINED) {
                            AppLovinPrivacySettings.setHasUserConsent(true, context)
                        } else if (getConsentForNetwork(AdNetwork.APPLOVIN) == NonIABConsent.WITHHELD) {
                            AppLovinPrivacySettings.setHasUserConsent(false, context)
                        }
                    }
                } catch (t: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Exception when setting GDPR data for AppLovin: $t"))
                }
            }

            // ironSource
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.IRONSOURCENEW)) {
                try {
                    hasCCPAConsent?.let {
                        // The value is do-not-sell, so it is the inverse of the consent: consent
                        // true gives "false".
                        val doNotSell = if (it) "false" else "true"
                        IronSource.setMetaData("do_not_sell", doNotSell)
                    }
                    if (isConsentRequired) {
                        if (getConsentForNetwork(AdNetwork.IRONSOURCENEW) == NonIABConsent.OBTAINED) {
                            IronSource.setConsent(true)
                        } else if (getConsentForNetwork(AdNetwork.IRONSOURCENEW) == NonIABConsent.WITHHELD) {
                            IronSource.setConsent(false)
                        }
                    }
                } catch (t: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Exception when setting GDPR data for ironSource: $t"))
                }
            }

            // Tappx
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.TAPPX)) {
                try {
                    if (this.ccpaConsentString != null) {
                        Tappx.getPrivacyManager(context).setUSPrivacy(this.ccpaConsentString)
                    }
                    if (this.isConsentRequired) {
                        // Only a version-2 string is checked for the vendor; every other version,
                        // including unknown, denies personal-info consent.
                        if (consentStringVersion == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2){
                            val consentReader = TCF2ConsentReader(context)
                            if (consentReader.consentForVendor(628)) {
                                Tappx.getPrivacyManager(context).grantPersonalInfoConsent()
                                // The GDPR string is passed to Tappx only when the vendor has
                                // consent.
                                Tappx.getPrivacyManager(context).setGDPRConsent(this.consentString)
                            } else {
                                Tappx.getPrivacyManager(context).denyPersonalInfoConsent()
                            }
                        } else {
                            Tappx.getPrivacyManager(context).denyPersonalInfoConsent()
                        }
                    }
                } catch (t: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Exception when setting GDPR data for Tappx: $t"))
                }
            }

            // Unity
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.UNITY)) {
                try {
                    if (getConsentForNetwork(AdNetwork.UNITY) == NonIABConsent.OBTAINED) {
                        MetaData(context).apply {
                            set("gdpr.consent", true)
                            set("privacy.consent", true)
                            commit()
                        }
                    } else {
                        // UNKNOWN writes gdpr.consent false but privacy.consent true; only
                        // WITHHELD writes privacy.consent false.
                        MetaData(context).apply {
                            set("gdpr.consent", false)
                            set("privacy.consent", getConsentForNetwork(AdNetwork.UNITY) != NonIABConsent.WITHHELD)
                            commit()
                        }
                    }
                    // Written after the GDPR block, so a known CCPA answer overrides the
                    // privacy.consent value set above.
                    hasCCPAConsent?.let {
                        MetaData(context).apply {
                            set("privacy.consent", it)
                            commit()
                        }
                    }
                } catch (t: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Exception when setting GDPR data for UnityAds: $t"))
                }
            }

            // PubNative
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.PUBNATIVE)) {
                try {
                    // PubNative is updated only when consent is required, whereas InMobi is
                    // updated on every call.
                    if (isConsentRequired) PubNativeHelper.updateConsentSettings()
                } catch (t: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Exception when setting GDPR data for PubNative: $t"))
                }
            }

            // Inmobi
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.INMOBI)) {
                try {
                    InMobiHelper.updateConsent()
                } catch (t: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Exception when setting GDPR data for Inmobi: $t"))
                }
            }

            // Gravite RTB
            if (SupportedNetworks.hasSDKForNetwork(AdNetwork.GRAVITERTB)) {
                try {
                    // Sent even when false, so the SDK is told explicitly that GDPR does not
                    // apply.
                    RTBSDKManager.setGDPRApplies(isConsentRequired)
                } catch (t: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Exception when setting GDPR data for Gravite RTB: $t"))
                }
            }
        }.apply {
            // This catches anything thrown outside the per-network try blocks and logs it instead
            // of crashing the process.
            uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, e -> if (Logger.isLoggable(Log.ERROR)) Logger.log(Log.ERROR, Logger.formatMessage(ConsentHelper::class.java, "Exception when reconfiguring networks"), e) }
            start()
        }
    }

    /**
     * @return True if consent between user and app has been required, false otherwise.
     */
    val isConsentRequired get() = configuration?.isConsentRequired ?: false

    /**
     * @return the consent for the given network, [NonIABConsent.UNKNOWN] if the consent type does not provide it.
     */
    fun getConsentForNetwork(network: AdNetwork) = configuration?.consent?.let { consent ->
        if (consent is ConsentImplementation) {
            // Without a configuration or consent, the result is UNKNOWN rather than null.
            consent.getConsentForNetwork(network)
        } else {
            NonIABConsent.UNKNOWN
        }
    } ?: NonIABConsent.UNKNOWN

    /**
     * Gives the user's preference in only-one-consent case.
     * @return [NonIABConsent] of obtained [SimpleConsent].
     * Returns [NonIABConsent.UNKNOWN] in case of unknown concent type.
     */
    val simpleConsent get() = (configuration?.consent as? SimpleConsent)?.nonIABConsent ?: NonIABConsent.UNKNOWN

    /**
     * @return Returns true if has CCPA consent, false if CCPA's opted out, null otherwise.
     */
    val hasCCPAConsent: Boolean? get() = (configuration?.consent as? ConsentImplementation)?.let { consent ->
        consent.ccpaConsentString?.let { _ ->
            consent.hasCCPAConsent()
        }
    }

    /**
     * @return Returns true if consent for AddApptr or Android AdId is given, false otherwise.
     */
    fun addApptrHasConsentForAdId() = (configuration?.consent as? ConsentImplementation)?.addApptrHasConsentForAdId() ?: true

    /**
     * @return Returns true if consent for AddApptr or Android AppSetId is given, false otherwise.
     */
    fun addApptrHasConsentForAppSetId() = (configuration?.consent as? ConsentImplementation)?.addApptrHasConsentForAppSetId() ?: true

    /**
     * @return Returns true if consent for using location services is given, false otherwise.
     */
    fun addApptrHasConsentForLocation() = (configuration?.consent as? ConsentImplementation)?.addApptrHasConsentForLocation() ?: true

    /**
     * Verifies if CMP should be show again
     *
     * @return [ShouldReshowCMPStatus.SHOW_IF_NEEDED] if CMP has not been shown during the session and the consent string is not set or the consent has been obtained,
     * [ShouldReshowCMPStatus.EDIT_CONSENT] if CMP has not been shown during the session and the consent string is set, but has not been updated in the last [daysAgo] days,
     * [ShouldReshowCMPStatus.DO_NOT_SHOW] if CMP has been shown during the session or the consent string has been updated in the last [daysAgo] days
     */
    fun shouldReshowCMP(daysAgo: Int): ShouldReshowCMPStatus {
        // The session flag is checked before everything else. Once it is set, DO_NOT_SHOW wins
        // even if the stored string is old or missing.
        if (consentStringUpdatedDuringSession) {
            if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "CMP has been shown during the current session, should not show the CMP again."))
            return ShouldReshowCMPStatus.DO_NOT_SHOW
        }

        // This reads the value on ConsentImplementation itself, not on the configured consent.
        // Only an explicit true short-circuits here; null or false falls through to the string-age
        // check.
        if (ConsentImplementation.addApptrHasConsentForAdId == true) {
            if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Consent is given, will show only if needed."))
            return ShouldReshowCMPStatus.SHOW_IF_NEEDED
        }

        val consentString = consentString ?: run {
            if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "No consent string stored, will show only if needed."))
            return ShouldReshowCMPStatus.SHOW_IF_NEEDED
        }

        // An unparsable string is treated the same as a missing one: show only if needed, never
        // EDIT_CONSENT.
        val lastUpdated = TCStringDecoder.getLastUpdated(consentString) ?: run {
            if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Failed to decode consent string. Will show if needed."))
            return ShouldReshowCMPStatus.SHOW_IF_NEEDED
        }

        // daysAgo is an Int multiplied by a Long, so the product is computed as a Long and does
        // not overflow; 30 days gives 30 * 86,400,000 = 2,592,000,000 ms. With daysAgo = 0, any
        // string updated before now is treated as stale and yields EDIT_CONSENT. A negative
        // daysAgo moves the cutoff into the future.
        val then = Date().time - (daysAgo * ONE_DAY)
        return if (lastUpdated.time < then) {
            if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Consent has been updated more than $daysAgo days ago, should show CMP"))
            ShouldReshowCMPStatus.EDIT_CONSENT
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "The consent string has been updated in the last $daysAgo day(s), should not show the CMP."))
            ShouldReshowCMPStatus.DO_NOT_SHOW
        }
    }

    /**
     * Obtains String in IABGDPR Framework format containing consent information.
     * @return String with formatted consent.
     */
    val consentString get() = (configuration?.consent as? ConsentImplementation)?.gdprConsentString

    /**
     * Obtains String in IABUSPrivacy Framework format containing consent information.
     * @return String with formatted consent.
     */
    val ccpaConsentString get() = (configuration?.consent as? ConsentImplementation)?.ccpaConsentString

    /**
     * Indicates which version of GDPR String is set in [ConsentHelper].
     * @return [ConsentImplementation.ConsentStringVersion].
     */
    val consentStringVersion get() = (configuration?.consent as? ConsentImplementation)?.consentStringVersion ?: ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_UNKNOWN

    /**
     * @return the [ConsentTypeForReporting].
     */
    val consentTypeForReporting get() = (configuration?.consent as? ConsentImplementation)?.consentTypeForReporting ?: ConsentTypeForReporting.NO_HANDLING

    /**
     * @return the reporting constant for represent IAB consent string.
     */
    val consentValueForReporting get(): String {
        // Without a ConsentImplementation the consent state counts as false.
        val consentState = (configuration?.consent as? ConsentImplementation)?.consentStateForReporting ?: false
        val adPersonalisation = !AdvertisingIdHelper.isLimitAdTrackingEnabled

        // combines ad personalisation (limit ad tracking off) and the consent state into a single reporting value
        return when {
            // The value acts as two bits: personalisation counts 2 and consent counts 1. For
            // example, personalisation with consent gives 3, and consent without personalisation
            // gives 1.
            adPersonalisation && consentState -> "3"

            adPersonalisation && !consentState -> "2"

            !adPersonalisation && consentState -> "1"

            else -> "0"
        }
    }

    // Getter-style forms of the properties above, for the callers that use them. On the JVM the
    // property getters already carry these names, hence the @JvmName renames.
    @JvmName("isConsentRequiredFn") fun isConsentRequired(): Boolean = isConsentRequired
    @JvmName("consentStringFn") fun getConsentString(): String? = consentString
    @JvmName("ccpaConsentStringFn") fun getCcpaConsentString(): String? = ccpaConsentString
    @JvmName("consentStringVersionFn") fun getConsentStringVersion(): ConsentImplementation.ConsentStringVersion = consentStringVersion
    @JvmName("hasCCPAConsentFn") fun getHasCCPAConsent(): Boolean? = hasCCPAConsent
    @JvmName("simpleConsentFn") fun getSimpleConsent(): NonIABConsent = simpleConsent
    @JvmName("configurationFn") internal fun getConfiguration(): AATKitAbstractConfiguration? = configuration

    /**
     * Describes the possible values in which the [shouldReshowCMP]
     * can answer regarding the CMP decision
     */
    enum class ShouldReshowCMPStatus {
        /** CMP has not been shown during the session and the consent string is not set or the consent has been obtained **/
        SHOW_IF_NEEDED,
        /** CMP has not been shown during the session and the consent string is set, but has not been updated in the last specific number of days **/
        EDIT_CONSENT,
        /** CMP has been shown during the session or the consent string has been updated in the last specific number of days **/
        DO_NOT_SHOW
    }
}
