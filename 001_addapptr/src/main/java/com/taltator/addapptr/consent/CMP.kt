package com.taltator.addapptr.consent

/**
 * A consent management platform the app passes to ManagedConsent. The SDK's own CMP wrappers
 * (CMPGoogle, CMPSourcePoint, CMPAppConsent) implement it through CMPImplementation, which holds
 * the members the SDK calls.
 */
interface CMP
