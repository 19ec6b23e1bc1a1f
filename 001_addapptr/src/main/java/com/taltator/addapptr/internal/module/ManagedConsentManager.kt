/*
 * Remembers whether the server requires the consent dialog and tells the registered ManagedConsent
 * when that requirement first appears.
 */
package com.taltator.addapptr.internal.module

import android.os.Handler
import android.os.Looper
import androidx.annotation.RestrictTo

/**
 * Holds the server's decision on whether the consent dialog must be shown, for a ManagedConsent
 * created with ShowIfNeededSetting.SERVER_SIDE_CONTROL.
 *
 * The code that reads the server's rules reports the decision through
 * [onServerConsentRequirement]. Until it does, consent counts as not needed, so the CMP is not
 * shown. When the decision turns to "needed", the registered ManagedConsent is told that its CMP
 * needs a user interface, so the app can call showIfNeeded, which then passes the call on.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object ManagedConsentManager {
    /**
     * Set by the most recently created ManagedConsent with SERVER_SIDE_CONTROL.
     */
    var callbackToConsentNeedsUi: (() -> Unit)? = null

    /**
     * Volatile so a decision written on one thread is seen by readers on others.
     */
    @Volatile
    private var consentNeeded = false

    fun serverNeedConsent(): Boolean = consentNeeded

    /**
     * Stores the server's decision. Only a change from "not needed" to "needed" invokes the
     * callback, so repeated rule downloads (e.g. the reload after a consent update) do not ask for
     * the dialog again. The callback runs on the main thread because the app does UI work in it.
     */
    fun onServerConsentRequirement(needed: Boolean) {
        // Worked out before the store: false to true fires, true to true does not, and true, then
        // false, then true fires again.
        val becameNeeded = needed && !consentNeeded
        consentNeeded = needed
        if (becameNeeded) {
            // The callback is read when the posted task runs, so one registered in between is
            // used; if none is set, nothing happens.
            Handler(Looper.getMainLooper()).post { callbackToConsentNeedsUi?.invoke() }
        }
    }
}
