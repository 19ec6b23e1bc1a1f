/*
 * Wraps the User Messaging Platform library behind CMPImplementation. The constructor requests
 * consent info, and a successful request leads to loading a form. When consent is REQUIRED, or a
 * display was asked for before the form was ready, a loaded form raises CMPNeedsUI, and
 * showIfNeeded then displays it. Events raised while no delegate is set are parked in one slot and
 * replayed by setDelegate. A form can be shown once only; after dismissal it is dropped and
 * reloaded, and the result is derived from the IAB TCF consent strings in default shared
 * preferences.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.taltator.addapptr.ManagedConsent.ManagedConsentState
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.module.Logger

internal class CMPGoogle(activity: Activity) : CMPImplementation() {

    private var delegate: CMPDelegate? = null

    private var consentInformation: ConsentInformation? = null
    private var consentForm: ConsentForm? = null

    /**
     * True when status is REQUIRED or editConsent ran without a ready form. While it is true, a
     * finished form load raises CMPNeedsUI and showIfNeeded displays the form.
     */
    private var needsUI = false
    /**
     * These loading flags stop overlapping requests. Each flag is cleared in both its success and
     * its failure callback, so a later reload can retry.
     */
    private var consentInfoLoading = false
    private var consentFormLoading = false

    /**
     * Holds only the latest event raised while delegate was null, so an earlier parked event is
     * overwritten by a later one.
     */
    private var missedCallback: MissedCallback? = null
    private var missedCallbackErrorDescription: String? = null

    private enum class MissedCallback {
        FAILED_TO_LOAD,
        FAILED_TO_SHOW,
        NEEDS_UI,
        CONSENT_UPDATED
    }

    init {
        val requiredClasses = arrayOf(
            "com.google.android.ump.ConsentForm",
            "com.google.android.ump.ConsentInformation",
            "com.google.android.ump.ConsentRequestParameters",
            "com.google.android.ump.FormError",
            "com.google.android.ump.UserMessagingPlatform"
        )
        if (checkRequiredClasses(requiredClasses)) {
            loadConsentInfo(activity)
            onSuccessfulInitialization()
        }
    }

    public override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
        // Replays the parked event once and then clears it, so setting another delegate does not
        // repeat it.
        missedCallback?.let {
            handleMissedCallback(it)
            missedCallback = null
        }
    }

    private fun handleMissedCallback(missedCallback: MissedCallback) {
        when (missedCallback) {
            MissedCallback.FAILED_TO_LOAD -> {
                // The !! holds because every FAILED_TO_LOAD and FAILED_TO_SHOW assignment also
                // stores a description.
                delegate?.onCMPFailedToLoad(missedCallbackErrorDescription!!)
            }
            MissedCallback.FAILED_TO_SHOW -> {
                delegate?.onCMPFailedToShow(missedCallbackErrorDescription!!)
            }
            MissedCallback.NEEDS_UI -> {
                delegate?.CMPNeedsUI()
            }
            MissedCallback.CONSENT_UPDATED -> {
                // The replay does not reread the consent strings, so it can only report UNKNOWN.
                delegate?.onConsentUpdated(ManagedConsentState.UNKNOWN)
            }
        }
        missedCallbackErrorDescription = null
    }

    /**
     * Load consent info - prerequisite callback before consent form can be loaded
     */
    private fun loadConsentInfo(activity: Activity) {
        if (consentInfoLoading) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Consent info already loading, reload request ignored"))
            }
            return
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Loading consent info"))
        }

        val params = ConsentRequestParameters.Builder().build()

        consentInfoLoading = true
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation.requestConsentInfoUpdate(activity, params,
            { // on success - consent info has been updated
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Consent info update successful"))
                }
                consentInfoLoading = false

                // The info object is kept only when a form exists. Otherwise consentInformation
                // stays null, and reload starts again from the info request.
                if (consentInformation.isConsentFormAvailable) {
                    this.consentInformation = consentInformation

                    // try to load consent form
                    loadForm(activity)
                } else {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.log(Log.WARN, Logger.formatMessage(this, "Consent form not available"))
                    }
                    val errorMsg = "Consent form not available"
                    if (delegate != null) {
                        delegate?.onCMPFailedToLoad(errorMsg)
                    } else {
                        missedCallback = MissedCallback.FAILED_TO_LOAD
                        missedCallbackErrorDescription = errorMsg
                    }
                }
            }, // on failure - failed to update consent info
            { formError ->
                consentInfoLoading = false
                val errorMsg = "Failed to update consent info: ${formError.message}"
                if (delegate != null) {
                    delegate?.onCMPFailedToLoad(errorMsg)
                } else {
                    missedCallback = MissedCallback.FAILED_TO_LOAD
                    missedCallbackErrorDescription = errorMsg
                }
            }
        )
    }

    /**
     * Load consent form - form is valid for 1 presentation only
     */
    private fun loadForm(context: Context) {
        if (consentFormLoading) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Consent form already loading, reload request ignored"))
            }
            return
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Loading consent form"))
        }

        consentFormLoading = true
        UserMessagingPlatform.loadConsentForm(context,
            { consentForm -> // on success - form loaded
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Consent form loaded"))
                }
                consentFormLoading = false

                this.consentForm = consentForm

                // REQUIRED turns needsUI on, and other statuses leave it unchanged. A pending
                // editConsent request, which left needsUI true, still leads to CMPNeedsUI here.
                if (consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    needsUI = true
                }

                if (needsUI) {
                    if (delegate != null) {
                        delegate?.CMPNeedsUI()
                    } else {
                        missedCallback = MissedCallback.NEEDS_UI
                    }
                }
            }, // on failure - failed to load form
            { formError ->
                consentFormLoading = false
                val errorMsg = "Failed to load consent form: ${formError.message}"
                if (delegate != null) {
                    delegate?.onCMPFailedToLoad(errorMsg)
                } else {
                    missedCallback = MissedCallback.FAILED_TO_LOAD
                    missedCallbackErrorDescription = errorMsg
                }
            }
        )
    }

    /**
     * Tries to load required items that are missing.
     * This method is used asynchronously. Call [showIfNeeded] when loading is finished (after receiving [CMPDelegate.CMPNeedsUI]).
     */
    public override fun reload(activity: Activity) {
        // Resumes at the first missing step. The info request must come before the form, because
        // only the info success callback checks that a form is available. Nothing happens when
        // both are present.
        if (consentInformation == null) {
            loadConsentInfo(activity)
        } else if (consentForm == null) {
            loadForm(activity)
        }
    }

    /**
     * Tries to show consent form. This method is used asynchronously. Call this method after receiving [CMPDelegate.CMPNeedsUI].
     */
    override fun showIfNeeded(activity: Activity) {
        // When needsUI is false this does nothing, even if a form is loaded.
        if (needsUI) {
            editConsent(activity)
        }
    }

    /**
     * Manually force consent form.
     */
    public override fun editConsent(activity: Activity) {
        // Set first so that, if no form is ready, the request is not lost: the next successful
        // loadForm raises CMPNeedsUI.
        needsUI = true

        if (consentForm != null) {
            needsUI = false
            // didShowCMP is sent before show is called, so the delegate hears of the display
            // before the form is dismissed.
            delegate?.didShowCMP()
            consentForm?.show(activity,
                {
                    // the form is valid for one presentation only.
                    this@CMPGoogle.consentForm = null

                    // try to load a new form
                    loadForm(activity)

                    if (delegate != null) {
                        // Reads the IAB TCF vendor and purpose consent strings, in which each
                        // position is '0' or '1', from the app's default shared preferences.
                        val vendorConsent = activity
                            .getSharedPreferences("${activity.packageName}_preferences", Context.MODE_PRIVATE)
                            .getString("IABTCF_VendorConsents", null)

                        val purposeConsent = activity
                            .getSharedPreferences("${activity.packageName}_preferences", Context.MODE_PRIVATE)
                            .getString("IABTCF_PurposeConsents", null)

                        val obtainedConsentState =
                            if (vendorConsent != null && purposeConsent != null) {
                                // CUSTOM needs at least one '1' in both strings. For example,
                                // vendors "0100" with purposes "1000" give CUSTOM, while vendors
                                // "0000" give WITHHELD. OBTAINED is never produced on this path.
                                if (vendorConsent.contains("1") && purposeConsent.contains("1")) {
                                    ManagedConsentState.CUSTOM
                                } else {
                                    ManagedConsentState.WITHHELD
                                }
                            } else {
                                if (Logger.isLoggable(Log.ERROR)) {
                                    Logger.log(Log.ERROR, Logger.formatMessage(this,
                                    """
                                     At least one of the required consent strings was not saved!
                                     vendor consents: $vendorConsent
                                     purpose consents:$purposeConsent
                                     """.trimIndent()))
                                }
                                // If either string is absent, the result is UNKNOWN after the
                                // error is logged.
                                ManagedConsentState.UNKNOWN
                            }

                        delegate?.onConsentUpdated(obtainedConsentState)
                    } else {
                        // No state is saved here, so the later replay reports UNKNOWN.
                        missedCallback = MissedCallback.CONSENT_UPDATED
                    }
                }
            )
        } else { // consentForm == null
            // No form is loaded, but needsUI stays true from above, so once a form loads the
            // delegate is told through CMPNeedsUI.
            val errorMsg = "Consent form not ready"
            if (delegate != null) {
                delegate?.onCMPFailedToShow(errorMsg)
            } else {
                missedCallback = MissedCallback.FAILED_TO_SHOW
                missedCallbackErrorDescription = errorMsg
            }
        }
    }
}
