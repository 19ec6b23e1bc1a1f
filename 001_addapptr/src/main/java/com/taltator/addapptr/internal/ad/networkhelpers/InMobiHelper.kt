/*
 * Keeps one process-wide InMobi SDK setup behind a three-step state. initInMobiSDK builds the GDPR
 * consent JSON and the US privacy string, marks the state as initialising, and starts the SDK on
 * the UI thread. The init listener then sets the state to initialised or, on error, back to not
 * initialised. updateConsent and updateLiveRampEnvelope reach the SDK only once the state is
 * initialised. The envelope is always stored, so the success callback can pass it on later.
 * prepareUserTargeting forwards age and gender whatever the state is.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log

import androidx.annotation.RestrictTo

import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object InMobiHelper {
    /**
     * INITIALISING covers the gap between requesting init and the listener's answer, so that a
     * second init call in that gap does nothing.
     */
    private enum class InitialisationState {
        NOT_INITIALISED, INITIALISING, INITIALISED
    }

    /**
     * Written by initInMobiSDK under the object lock and by the init listener; read by the other
     * methods to decide whether the SDK may be called.
     */
    private var initialisationState = InitialisationState.NOT_INITIALISED

    /**
     * The latest LiveRamp envelope, null when there is none. It is kept so that an envelope that
     * arrives before init completes is passed on once init succeeds.
     */
    private var liveRampEnvelope: String? = null

    /**
     * "gdpr" is "1" when consent is required. An IAB consent string then wins over the
     * network-specific consent, which sets the availability flag to true or false; any other
     * non-IAB value adds no consent key. If a put throws, the error is logged and the object is
     * returned with whatever keys were already added.
     */
    private fun prepareConsentObject(): JSONObject {
        val consentObj = JSONObject()
        try {
            if (ConsentHelper.isConsentRequired()) {
                consentObj.put("gdpr", "1")
                if (ConsentHelper.getConsentString() != null) {
                    consentObj.put(InMobiSdk.IM_GDPR_CONSENT_IAB, ConsentHelper.getConsentString())
                } else if (ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) == NonIABConsent.OBTAINED) {
                    consentObj.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                } else if (ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) == NonIABConsent.WITHHELD) {
                    consentObj.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, false)
                }
            } else {
                consentObj.put("gdpr", "0")
            }
        } catch (jsonException: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(InMobiHelper::class.java, "Exception when preparing consent JSON for InMobi: ${jsonException.message}")
                )
            }
        }
        return consentObj
    }

    @Synchronized
    fun updateConsent() {
        // Calls made while not initialised or still initialising are dropped; init reads consent
        // only once, when it starts.
        if (initialisationState == InitialisationState.INITIALISED) {
            val consentObj = prepareConsentObject()
            val ccpaConsentString = ConsentHelper.getCcpaConsentString()
            // A null CCPA string skips the SDK call entirely rather than passing null.
            if (ccpaConsentString != null) {
                InMobiPrivacyCompliance.setUSPrivacyString(ccpaConsentString)
            }
            InMobiSdk.updateGDPRConsent(consentObj)
        }
    }

    @Synchronized
    fun initInMobiSDK(activity: Activity, publisherId: String) {
        // After a failed init the listener resets the state to NOT_INITIALISED, so the next call
        // here retries with fresh consent.
        if (initialisationState == InitialisationState.NOT_INITIALISED) {
            initialisationState = InitialisationState.INITIALISING
            // Consent is read here on the calling thread, before the hop to the UI thread.
            val consentObj = prepareConsentObject()
            val ccpaConsentString = ConsentHelper.getCcpaConsentString()
            if (ccpaConsentString != null) {
                InMobiPrivacyCompliance.setUSPrivacyString(ccpaConsentString)
            }
            // The state is already INITIALISING before the runnable is posted, so a second call
            // arriving before it runs cannot start another init.
            activity.runOnUiThread(Runnable {
                InMobiSdk.init(activity, publisherId, consentObj, object : SdkInitializationListener {
                    override fun onInitializationComplete(error: Error?) {
                        initialisationState = when {
                            error != null -> {
                                if (Logger.isLoggable(Log.ERROR)) {
                                    Logger.log(Log.ERROR, Logger.formatMessage(InMobiHelper::class.java, "Error initialising InMobi: ${error.message}"))
                                }
                                InitialisationState.NOT_INITIALISED
                            }
                            else -> {
                                // The age restriction and the stored envelope are applied before
                                // the state becomes INITIALISED.
                                InMobiSdk.setIsAgeRestricted(ChildNetworkStopList.isChildDirected())
                                passLiveRampEnvelope()
                                InitialisationState.INITIALISED
                            }
                        }
                    }
                })
            })
        } else if (initialisationState == InitialisationState.INITIALISED) {
            // Once initialised, each later call only re-reads the child-directed flag and passes
            // it on again.
            InMobiSdk.setIsAgeRestricted(ChildNetworkStopList.isChildDirected())
        }
    }

    /**
     * Passes the LiveRamp envelope to InMobi as a publisher-provided identifier; null clears the
     * one passed before. Until init has succeeded the envelope is only stored, and init passes it.
     */
    @Synchronized
    fun updateLiveRampEnvelope(envelope: String?) {
        // Stored before the state check, so if init is still pending, its success callback sends
        // this latest value.
        liveRampEnvelope = envelope
        if (initialisationState == InitialisationState.INITIALISED) {
            passLiveRampEnvelope()
        }
    }

    /**
     * Sends the stored envelope, or an empty object when there is none.
     */
    private fun passLiveRampEnvelope() {
        val identifiers = JSONObject()
        try {
            liveRampEnvelope?.let { identifiers.put(InMobiSdk.IM_LIVERAMP_ENVELOPE, it) }
        } catch (jsonException: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(InMobiHelper::class.java, "Exception when preparing LiveRamp JSON for InMobi: ${jsonException.message}")
                )
            }
        }
        // Called from both updateLiveRampEnvelope and the init listener; the empty object for a
        // null envelope is sent as well.
        InMobiSdk.setPublisherProvidedUnifiedId(identifiers)
    }

    fun prepareUserTargeting(targetingInformation: TargetingInformation?) {
        targetingInformation?.userTargeting?.let {
            // Age is the current calendar year minus the birth year, ignoring month and day; a
            // null year sets no age.
            it.yearOfBirth?.let { year -> InMobiSdk.setAge(Calendar.getInstance().get(Calendar.YEAR) - year) }
            parseGenderToInMobi(it.gender)?.let { gender -> InMobiSdk.setGender(gender) }
        }
    }

    /**
     * Only MALE and FEMALE map; null or any other value gives null, and prepareUserTargeting then
     * skips setGender.
     */
    private fun parseGenderToInMobi(gender: AATKitGender?) = when (gender) {
        AATKitGender.MALE -> InMobiSdk.Gender.MALE
        AATKitGender.FEMALE -> InMobiSdk.Gender.FEMALE
        else -> null
    }

    /**
     * True only after the listener reported success; false while initialising and after a failure.
     */
    fun isInitialised(): Boolean {
        return initialisationState == InitialisationState.INITIALISED
    }
}
