package com.taltator.addapptr.internal

import com.taltator.addapptr.Consent

/**
 * Abstract base class storing consent and geolocation config.
 */
abstract class AATKitAbstractConfiguration {
    /**
     * Consent counts as required until set otherwise, and consent starts as DefaultConsent.
     */
    var isConsentRequired: Boolean = true
    var consent: Consent = DefaultConsent

    @Suppress("unused")
    var isUseGeoLocation: Boolean = false
}
