/*
 * Runtime configuration that carries consent and geolocation settings forward from the most
 * recently created instance.
 */
package com.taltator.addapptr

import com.taltator.addapptr.internal.AATKitAbstractConfiguration

class AATKitRuntimeConfiguration : AATKitAbstractConfiguration() {

    companion object {
        /**
         * Holds the last instance constructed and is shared by all instances.
         */
        private var oldConfiguration: AATKitRuntimeConfiguration? = null
    }

    /**
     * Copies consent-required, consent and geolocation from the previous instance, then records
     * this one, so each new object starts with the prior values; the first instance keeps the base
     * defaults.
     */
    init {
        oldConfiguration?.let {
            isConsentRequired = it.isConsentRequired
            consent = it.consent
            isUseGeoLocation = it.isUseGeoLocation
        }
        oldConfiguration = this
    }

    override fun toString(): String {
        return ("AATKitRuntimeConfiguration{" +
                "consentRequired=" + isConsentRequired +
                ", consent=" + consent +
                ", useGeoLocation=" + isUseGeoLocation +
                '}')
    }
}
