package com.taltator.addapptr

/**
 * The consent handling an app hands to the SDK through its configuration: [SimpleConsent],
 * [VendorConsent], [ManagedConsent], or the built-in default. Every implementation also extends
 * the internal ConsentImplementation, which supplies the member below.
 */
interface Consent {
    /**
     * Networks that need TCF v2 consent to be requested; one without it is skipped.
     */
    fun setNoConsentNetworkStopSet(stopSet: Set<AdNetwork>?)
}
