// Stand-in for Sourcepoint's CMP library SPConsents: only the members this project calls.
package com.sourcepoint.cmplibrary.model.exposed

/** Consent handed to SpClient.onConsentReady / onSpFinished; [gdpr] is null when no GDPR campaign ran. */
class SPConsents(val gdpr: GdprCampaignConsent?)

class GdprCampaignConsent(val consent: GdprConsent)

/** [grants] maps each vendor id (as a string) to its grant. */
class GdprConsent(val tcString: String?, val grants: Map<String, VendorGrant>)

class VendorGrant(val granted: Boolean)
