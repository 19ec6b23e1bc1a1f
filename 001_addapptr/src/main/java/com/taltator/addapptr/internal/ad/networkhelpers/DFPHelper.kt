/*
 * Builds inputs for Google Ad Manager. addChildAccountIdToKey appends a child account id to the
 * account segment of an ad unit path. getAdRequest assembles an AdManagerAdRequest from consent
 * state, an optional collapsible banner position and targeting information. Consent and PPID
 * values are read from shared singletons each time a request is built, so every request reflects
 * their state at that moment. Neither method keeps any state of its own.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.annotation.RestrictTo

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.PPIDManager
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.AccountRulesManager
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal object DFPHelper {
    fun addChildAccountIdToKey(key: String): String {
        var newKey = key
        // For "/123/unit" the parts are "", "123" and "unit", so index 1 holds the account id.
        val keyParts = newKey.split("/".toRegex()).toTypedArray()
        // A key with no '/' is logged and returned unchanged.
        if (keyParts.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(DFPHelper::class.java, "Failed to amend DFP key with child account id, key does not have enough parts."))
            }
            return newKey
        }
        val accountId = keyParts[1]
        val childAccountId = AccountRulesManager.getChildAccountId(AdNetwork.DFP, accountId)
        if (childAccountId != null) {
            // With child id 456, the key "/123/unit" becomes "/123,456/unit".
            keyParts[1] = "$accountId,$childAccountId"
            newKey = TextUtils.join("/", keyParts)
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(DFPHelper::class.java, "Child account id found, new DFP key: $newKey"))
            }
        }
        return newKey
    }

    @JvmOverloads
    fun getAdRequest(targetingInformation: TargetingInformation?, collapsiblePosition: CollapsibleBannerOptions.CollapsiblePosition? = null): AdManagerAdRequest {
        val adRequestBuilder = AdManagerAdRequest.Builder()
        adRequestBuilder.setRequestAgent("AddApptr")
        val extras = Bundle()
        if (ConsentHelper.isConsentRequired && ConsentHelper.consentStringVersion != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 && ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD) {
            // Request non-personalized ads with restricted data processing
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
        }
        collapsiblePosition?.let { extras.putString("collapsible", it.value) }
        // The AdMob extras bundle is attached only if it holds the npa/rdp flags or a collapsible
        // position.
        if (!extras.isEmpty) {
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        targetingInformation?.run {
            userTargeting?.keywords?.forEach { adRequestBuilder.addKeyword(it) }
            keywordTargetingMap?.forEach { adRequestBuilder.addCustomTargeting(it.key, it.value) }
            // Neighboring content urls take precedence. The single content url is used only when
            // the multi-url list is null.
            multiContentTargetingUrls?.let { adRequestBuilder.setNeighboringContentUrls(it) } ?: contentTargetingUrl?.let { adRequestBuilder.setContentUrl(it) }
            // Setting the user id here also stops the PPID fallback below from overriding it.
            userTargeting?.userID?.let { adRequestBuilder.setPublisherProvidedId(it) }
        }
        // Without the app's user id, the automatic PPID (when enabled and consented) is sent.
        if (targetingInformation?.userTargeting?.userID == null) {
            PPIDManager.PPID?.let { adRequestBuilder.setPublisherProvidedId(it) }
        }
        return adRequestBuilder.build()
    }
}
