/*
 * Callbacks a CMP uses to report load or show failures, readiness for UI, display, and the
 * resulting consent state.
 */
package com.taltator.addapptr.consent

import com.taltator.addapptr.ManagedConsent

internal interface CMPDelegate {
    fun onConsentUpdated(state: ManagedConsent.ManagedConsentState)
    fun onCMPFailedToShow(error: String)
    fun onCMPFailedToLoad(error: String)
    fun CMPNeedsUI()
    fun didShowCMP()
}
