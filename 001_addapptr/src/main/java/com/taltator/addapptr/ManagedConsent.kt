package com.taltator.addapptr

import android.app.Activity
import android.content.Context
import android.util.Log

import com.taltator.addapptr.consent.CMP
import com.taltator.addapptr.consent.CMPDelegate
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ConsentTypeForReporting
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ManagedConsentManager

import kotlin.math.max

/**
 * The Main ManagedConsent class.
 * Acts as a layer between AATKit and an existing CMP.
 */
class ManagedConsent : ConsentImplementation, Consent, CMPDelegate {

    /**
     * Describes the delegate methods of ManagedConsent.
     * The delegate is created by the app developer (e.g. the activity)
     * and will receive the calls to do UI work.
     */
    interface ManagedConsentDelegate {
        /**
         * Called when the CMP needs a user interface to be presented.
         */
        fun managedConsentNeedsUserInterface(managedConsent: ManagedConsent)

        /**
         * Called when the consent has been updated by the CMP.
         *
         * @param state Current state of consent
         */
        fun managedConsentCMPFinished(state: ManagedConsentState)

        /**
         * Called when the CMP failed to load a consent view.
         */
        fun managedConsentCMPFailedToLoad(managedConsent: ManagedConsent, error: String?)

        /**
         * Called when the CMP failed to show a consent view.
         */
        fun managedConsentCMPFailedToShow(managedConsent: ManagedConsent, error: String?)
    }

    /**
     * ShowIfNeededSetting describes how calls to showIfNeeded are handled.
     * ALWAYS as value passes the call to the CMP.
     * NEVER as value ignores the call.
     * SERVER_SIDE_CONTROL as value passes the call to the CMP only if the server requires consent.
     */
    enum class ShowIfNeededSetting {
        ALWAYS,
        NEVER,
        SERVER_SIDE_CONTROL
    }

    /**
     * ManagedConsentState describes the current state of consent.
     */
    enum class ManagedConsentState {
        UNKNOWN,
        WITHHELD,
        CUSTOM,
        OBTAINED
    }

    private val cmp: CMPImplementation?
    private val delegate: ManagedConsentDelegate?
    private val applicationContext: Context?
    private val showIfNeededSetting: ShowIfNeededSetting?

    /**
     * Convenience constructor with default value for showIfNeededSetting param.
     */
    constructor(cmp: CMP, context: Context, delegate: ManagedConsentDelegate) : this(
        cmp,
        context,
        delegate,
        ShowIfNeededSetting.SERVER_SIDE_CONTROL
    )

    /**
     * Initializes the ManagedConsent object. It saves a reference to the CMP
     * that will be passed to showIfNeeded, edit etc. and sets itself as a delegate.
     *
     * @param cmp An existing implementation of a CMP
     * @param context A context
     * @param delegate A ManagedConsentDelegate object
     * @param showIfNeededSetting Defines how calls to showIfNeeded are handled
     */
    constructor(cmp: CMP, context: Context, delegate: ManagedConsentDelegate, showIfNeededSetting: ShowIfNeededSetting) : super() {
        // A CMP that is not a CMPImplementation, or one that failed to initialize, leaves all four
        // fields null. Every public method then only logs an error instead of reaching the CMP or
        // the delegate.
        if (cmp is CMPImplementation) {
            if (cmp.isSuccessfullyInitialized) {
                this.cmp = cmp
                // Registering as the CMP's delegate routes the CMP's update, failure, UI and shown
                // events to the overrides below.
                cmp.setDelegate(this)
                this.delegate = delegate
                // The application context is kept instead of the passed context, so holding it for
                // the object's lifetime does not keep an activity alive.
                this.applicationContext = context.applicationContext
                this.showIfNeededSetting = showIfNeededSetting
                if (showIfNeededSetting == ShowIfNeededSetting.SERVER_SIDE_CONTROL) {
                    // Only SERVER_SIDE_CONTROL registers this callback, so the manager can ask for
                    // UI when the server requires consent. The lambda captures this instance, and
                    // each new registration replaces the previous one, so the most recently built
                    // instance with this setting receives the request.
                    ManagedConsentManager.callbackToConsentNeedsUi = { CMPNeedsUI() }
                }
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(this, "initialized ManagedConsent: $this"))
                }
            } else {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(this, "Passed CMP was not successfully initialized. ManagedConsent will not work.")
                    )
                }
                this.cmp = null
                this.delegate = null
                this.applicationContext = null
                this.showIfNeededSetting = null
            }
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Passed CMP is not an instance of allowed classes. ManagedConsent will not work.")
                )
            }
            this.cmp = null
            this.delegate = null
            this.applicationContext = null
            this.showIfNeededSetting = null
        }
    }

    /**
     * Imitates a call to the CMP's showIfNeeded method if the CMP has been initialized,
     * depending on the ShowIfNeededSetting.
     * Will not work without an existing CMP implementation!
     *
     * @param activity An activity from which the method is called
     */
    fun showIfNeeded(activity: Activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "showIfNeeded called"))
        }
        // showIfNeededSetting is null only when the constructor rejected the CMP, and the else
        // branch covers that case.
        when (showIfNeededSetting) {
            ShowIfNeededSetting.ALWAYS -> {
                // A non-null cmp already passed the initialization check in the constructor; the
                // flag is checked again here at call time.
                if (cmp != null && cmp.isSuccessfullyInitialized) {
                    cmp.showIfNeeded(activity)
                } else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(this, "ManagedConsent was not initialized with a working CMP. Cannot show.")
                        )
                    }
                }
            }
            ShowIfNeededSetting.NEVER -> {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(this, "ManageConsent was ignore 'showIfNeeded' call, because of your consent configuration")
                    )
                }
            }
            ShowIfNeededSetting.SERVER_SIDE_CONTROL -> {
                // With SERVER_SIDE_CONTROL, whether the CMP is shown depends on the manager's
                // server-side answer, not on the caller.
                if (ManagedConsentManager.serverNeedConsent()) {
                    if (cmp != null && cmp.isSuccessfullyInitialized) {
                        cmp.showIfNeeded(activity)
                    } else {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(
                                Log.ERROR,
                                Logger.formatMessage(this, "ManagedConsent was not initialized with a working CMP. Cannot show.")
                            )
                        }
                    }
                } else {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.log(
                            Log.WARN,
                            Logger.formatMessage(this, "ManageConsent was ignore 'showIfNeeded' call, because of your consent configuration")
                        )
                    }
                }
            }
            else -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(this, "Passed CMP is not an instance of allowed classes. ManagedConsent will not work.")
                    )
                }
            }
        }
    }

    /**
     * Calls to show the CMP if the app has not already obtained consent from the current user
     * or the user has rejected consent a certain number of days ago.
     *
     * @param daysAgo The days ago that a user rejected consent
     *        and the CMP should be reshown.
     * @param activity An activity from which the method is called
     */
    fun showIfNeededOrRejected(daysAgo: Int, activity: Activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "showIfNeededOrRejected with days ago: $daysAgo called"))
        }
        // Values below 1 are raised to 1. For example, daysAgo = 0 or -5 becomes 1, and daysAgo =
        // 30 stays 30.
        val daysReshow = max(daysAgo, 1)
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this, "Minimum days for re-show: $daysReshow"))
        }
        when (ConsentHelper.shouldReshowCMP(daysReshow)) {
            ConsentHelper.ShouldReshowCMPStatus.SHOW_IF_NEEDED -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(this, "Will show CMP"))
                }
                // This goes through showIfNeeded, so ShowIfNeededSetting still applies. With
                // NEVER, nothing is shown even when the helper asks for it.
                showIfNeeded(activity)
            }
            ConsentHelper.ShouldReshowCMPStatus.EDIT_CONSENT -> {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(this, "Will re-show the CMP"))
                }
                // Unlike SHOW_IF_NEEDED, this path calls editConsent directly and ignores
                // ShowIfNeededSetting, so the CMP is reshown even with NEVER.
                editConsent(activity)
            }
            ConsentHelper.ShouldReshowCMPStatus.DO_NOT_SHOW -> {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Will not show the CMP"))
                }
            }
        }
    }

    /**
     * Imitates a call to the CMP's edit consent method if the CMP has been initialized.
     * Will not work without an existing CMP implementation!
     *
     * @param activity An activity from which the method is called
     */
    fun editConsent(activity: Activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "editConsent called"))
        }
        if (cmp != null && cmp.isSuccessfullyInitialized) {
            cmp.editConsent(activity)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "ManagedConsent was not initialized with a working CMP. Cannot edit.")
                )
            }
        }
    }

    /**
     * Imitates a call to the CMP's reload method if the CMP has been initialized.
     * Will not work without an existing CMP implementation!
     *
     * @param activity An activity from which the method is called
     */
    fun reload(activity: Activity) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "reload called"))
        }
        if (cmp != null && cmp.isSuccessfullyInitialized) {
            cmp.reload(activity)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "ManagedConsent was not initialized with a working CMP. Cannot reload.")
                )
            }
        }
    }

    /**
     * When the user answers to the consent modal this method is called.
     * We make sure we read the new consent string and reconfigure the networks.
     * Then we notify the CMP delegate and force a reload of the config.
     *
     * @param state Current state of consent
     */
    override fun onConsentUpdated(state: ManagedConsentState) {
        // The consent string is read before the networks are reconfigured, so the networks pick up
        // the new value. Without a context, both steps are skipped, but the delegate is still
        // notified and the config reload is still forced.
        if (applicationContext != null) {
            readConsentStringFromSharedPreferences(applicationContext)
            ConsentHelper.reconfigureNetworks(applicationContext)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Cannot handle consent update, application context is null")
                )
            }
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(
                Log.DEBUG,
                Logger.formatMessage(this, "Calling managed consent delegate method: managedConsentCMPFinished($state)")
            )
        }
        // The delegate is told only after the consent string and networks have been updated, so it
        // observes the new state.
        delegate?.managedConsentCMPFinished(state)

        // The reload runs last, after the new consent is stored. It is skipped silently when there
        // is no ad controller or config downloader.
        AATKit.adController?.configDownloader?.forceReload()
    }

    /**
     * When the CMP failed to show, we notify the CMP delegate about the failure.
     *
     * @param error Error returned from CMP
     */
    override fun onCMPFailedToShow(error: String) {
        if (Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, Logger.formatMessage(this, "Failed to show CMP: $error"))
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(
                Log.DEBUG,
                Logger.formatMessage(this, "Calling managed consent delegate method: managedConsentCMPFailedToShow($this, $error)")
            )
        }
        // The delegate is null only when the constructor rejected the CMP, and in that case the
        // failure is only logged.
        delegate?.managedConsentCMPFailedToShow(this, error)
    }

    /**
     * When the CMP failed to load, we notify the CMP delegate about the failure.
     *
     * @param error Error returned from CMP
     */
    override fun onCMPFailedToLoad(error: String) {
        if (Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, Logger.formatMessage(this, "Failed to load CMP: $error"))
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(
                Log.DEBUG,
                Logger.formatMessage(this, "Calling managed consent delegate method: managedConsentCMPFailedToLoad($this, $error)")
            )
        }
        delegate?.managedConsentCMPFailedToLoad(this, error)
    }

    /**
     * Notify the CMP delegate that the UI should be present.
     */
    override fun CMPNeedsUI() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log(Log.INFO, Logger.formatMessage(this, "CMP needs UI"))
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(
                Log.DEBUG,
                Logger.formatMessage(this, "Calling managed consent delegate method: managedConsentNeedsUserInterface($this)")
            )
        }
        delegate?.managedConsentNeedsUserInterface(this)
    }

    /**
     * Action to be called when the CMP consent modal is shown.
     */
    override fun didShowCMP() {
        // This sets the session flag only and never clears it; nothing here resets it to false.
        ConsentHelper.consentStringUpdatedDuringSession = true
    }

    /**
     * Return Consent Type that identifies ManagedConsent.
     */
    override val consentTypeForReporting: ConsentTypeForReporting get() {
        return ConsentTypeForReporting.MANAGED_CONSENT
    }

    /**
     * Return Consent Type name.
     */
    override val consentType: String get() {
        // This fixed name identifies this consent type and does not depend on which CMP is
        // wrapped. The CMP's class name is reported separately through usedConsent.
        return "ManagedConsent"
    }

    /**
     * When cmp is null, the nullable toString() yields the text "null" rather than throwing.
     */
    override val usedConsent: String
        get() = cmp?.javaClass?.simpleName.toString()

    override fun toString(): String {
        // String concatenation renders a null cmp or delegate as "null".
        return "ManagedConsent{cmp=" + cmp + ", delegate=" + delegate + "} " + super.toString()
    }
}
