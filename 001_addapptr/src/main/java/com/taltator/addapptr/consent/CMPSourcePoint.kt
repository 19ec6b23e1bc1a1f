/*
 * Connects the consent library's GDPR flow to the CMPImplementation interface and reports results
 * to a CMPDelegate. Construction builds the config and, when the required library classes are
 * found, loads the consent message. The library answers through the inner LocalClient callbacks,
 * which share three fields with the outer class: the delegate, the cached view and the
 * tryingToShowCMP flag. A view that arrives before any show request is cached, and the delegate is
 * told via CMPNeedsUI; showIfNeeded later displays it. editConsent sets the flag first, so the
 * privacy manager shows as soon as its view is ready.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import android.view.View
import com.taltator.addapptr.ManagedConsent
import com.taltator.addapptr.internal.CMPImplementation
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.delegate.spConsentLibLazy
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import org.json.JSONObject

internal class CMPSourcePoint(
    activity: Activity,
    accountId: Int,
    propertyId: Int,
    propertyName: String,
    private val pmId: String) : CMPImplementation() {

    /**
     * Messages are in English and GDPR is the only campaign; the constructor arguments are copied
     * into the config here.
     */
    private val cmpConfig: SpConfig = config {
        this.accountId = accountId
        this.propertyId = propertyId
        this.propertyName = propertyName
        messLanguage = MessageLanguage.ENGLISH
        +CampaignType.GDPR
    }
    /**
     * The library is built on first access, which init triggers only after the class check passes.
     * Its callbacks go to LocalClient, so they update this instance's state.
     */
    private val spConsentLib : SpConsentLib  by spConsentLibLazy {
        this.activity = activity
        spClient = LocalClient()
        spConfig = cmpConfig
    }

    private var delegate: CMPDelegate? = null
    /**
     * Set by a show request and cleared in onUIFinished. onUIReady uses it to choose between
     * showing the view at once and asking the delegate. onError uses it to choose between the
     * failed-to-show and failed-to-load callbacks.
     */
    private var tryingToShowCMP = false
    /**
     * Null until onUIReady first fires, and it is not cleared when the UI finishes.
     */
    private var cmpUI : View? = null

    init {
        val requiredClasses = arrayOf("com.sourcepoint.cmplibrary.SpClient",
            "com.sourcepoint.cmplibrary.NativeMessageController",
            "com.sourcepoint.cmplibrary.model.exposed.SpConfig")
        
        // If the check fails, initialization is not reported and no message is loaded.
        if (checkRequiredClasses(requiredClasses)) {
            onSuccessfulInitialization()
            spConsentLib.loadMessage()
        }
    }

    override fun showIfNeeded(activity: Activity) {
        // Before any view has arrived, this does nothing and leaves the flag unset.
        cmpUI?.let{
            tryingToShowCMP = true
            spConsentLib.showView(it)
        }
    }

    override fun editConsent(activity: Activity) {
        // The flag is set before loading, so the view arrives through onUIReady and is shown right
        // away.
        tryingToShowCMP = true
        spConsentLib.loadPrivacyManager(pmId, PMTab.DEFAULT, CampaignType.GDPR);
    }

    override fun reload(activity: Activity) {
    }

    override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
    }


    companion object {
        private const val MORE_PARTNERS_STRING_KEY = "IABTCF_AddtlConsent"
    }

    inner class LocalClient : SpClient {

        override fun onUIFinished(view: View) {
            // Resetting the flag sends the next view through CMPNeedsUI and the next error through
            // onCMPFailedToLoad.
            tryingToShowCMP = false
            spConsentLib.removeView(view)
        }

        override fun onUIReady(view: View) {
            // The view is cached so showIfNeeded can display it later.
            cmpUI = view
            if (tryingToShowCMP)
                spConsentLib.showView(view)
            else
                delegate?.CMPNeedsUI()
        }

        override fun onNativeMessageReady(
            message: MessageStructure,
            messageController: NativeMessageController
        ) {
        }

        @Deprecated("onMessageReady callback will be removed in favor of onUIReady. " +
                "Currently this callback is disabled.")
        override fun onMessageReady(message: JSONObject) {
        }

        override fun onSpFinished(sPConsents: SPConsents) {
        }

        override fun onNoIntentActivitiesFound(url: String) {
        }

        /**
         * Only the error's toString text reaches the delegate. While the delegate is null, the
         * error is dropped.
         */
        override fun onError(error: Throwable) {
            if (tryingToShowCMP)
                delegate?.onCMPFailedToShow(error.toString())
            else
                delegate?.onCMPFailedToLoad(error.toString())
        }

        override fun onConsentReady(consent: SPConsents) {
            // A missing gdpr section, consent or grants map becomes UNKNOWN.
            val consentGrants = consent.gdpr?.consent?.grants
            if (consentGrants != null) {
                // Grants are split by their granted flag. For example, {a: granted, b: denied}
                // gives CUSTOM, all granted gives OBTAINED, all denied gives WITHHELD, and an
                // empty map gives UNKNOWN.
                val obtainedGrants = consentGrants.filter { it.value.granted }
                val withheldGrants = consentGrants.filterNot { it.value.granted }
                delegate?.onConsentUpdated(
                    if (obtainedGrants.isNotEmpty() && withheldGrants.isNotEmpty())
                        ManagedConsent.ManagedConsentState.CUSTOM
                    else if (obtainedGrants.isNotEmpty())
                        ManagedConsent.ManagedConsentState.OBTAINED
                    else if (withheldGrants.isNotEmpty())
                        ManagedConsent.ManagedConsentState.WITHHELD
                    else
                        ManagedConsent.ManagedConsentState.UNKNOWN)
            } else {
                delegate?.onConsentUpdated(ManagedConsent.ManagedConsentState.UNKNOWN)
            }
        }

        override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
            // Every user action counts as the CMP having been shown. The action is returned
            // unchanged.
            delegate?.didShowCMP()
            return consentAction
        }
    }
}
