/*
 * Connects the AppConsent SDK to the CMPImplementation contract and reports results through a
 * CMPDelegate. The constructor sets up the SDK only when the SDK's classes are present. The SDK
 * then hands back an AppConsent instance asynchronously, and every display path works through that
 * instance. Before each display attempt a fresh notice listener is installed. The listener turns
 * the user's choice into a ManagedConsentState, tells the delegate, and then removes itself.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import com.taltator.addapptr.ManagedConsent.ManagedConsentState
import com.taltator.addapptr.internal.CMPImplementation
import com.sfbx.appconsentv3.AppConsent
import com.sfbx.appconsentv3.ui.AppConsentSDK
import com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener
import com.sfbx.appconsentv3.ui.model.ACConfiguration
import com.sfbx.appconsentv3.ui.model.ACConsentStatus

class CMPAppConsent(activity: Activity, private val appKey: String) : CMPImplementation() {

    private var delegate: CMPDelegate? = null

    private var appConsent: AppConsent? = null

    init {
        val requiredClasses = arrayOf(
            "com.sfbx.appconsentv3.AppConsent",
            "com.sfbx.appconsentv3.ui.AppConsentSDK",
            "com.sfbx.appconsentv3.ui.listener.OnPresentNoticeListener",
            "com.sfbx.appconsentv3.ui.model.ACConfiguration"
        )
        // Without these classes the SDK is never initialized and appConsent stays null.
        // editConsent then reports failure, and showIfNeeded does nothing.
        if (checkRequiredClasses(requiredClasses)) {
            initCmpModule()
            onSuccessfulInitialization()
        }
    }

    override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
    }

    override fun reload(activity: Activity) {}

    override fun showIfNeeded(activity: Activity) {
        tryToDisplayCmpAndCheckUpdateIfNeeded()
    }

    override fun editConsent(activity: Activity) {
        if (appConsent != null) {
            setOnPresentNoticeListener()
            // didShowCMP is sent only when the SDK reports that the notice was displayed.
            // showIfNeeded passes false instead of true.
            if (appConsent?.tryToDisplayNotice(true) == true) {
                delegate?.didShowCMP()
            }
        } else {
            delegate?.onCMPFailedToShow("Consent form not ready")
        }
    }

    private fun initCmpModule() {
        // If the SDK was already initialized elsewhere, the existing instance is taken directly
        // instead of waiting for the initialize callback.
        if (AppConsentSDK.isSdkInitialized().not()) {
            val acConfig = ACConfiguration.Builder()
                .setForceApplyGDPR(true)
                .setFullScreenMode(true)
                .setNeedToDisplayValidationButtonsVertically(true)
                .build()

            AppConsentSDK.initialize(appKey, acConfig) { appConsent ->
                this.appConsent = appConsent
                setOnPresentNoticeListener()
                // If setDelegate has not run yet, this event reaches no delegate, and no copy of
                // it is kept.
                delegate?.CMPNeedsUI()
            }
        } else if (appConsent == null) {
            appConsent = AppConsentSDK.getInstance()
        }
    }

    private fun removeCMPCallback() {
        this.appConsent?.setOnPresentNoticeListener(null)
    }

    /**
     * Returns false when appConsent is still null or when the SDK does not display the notice. The
     * listener is installed first so the outcome of this display is captured.
     */
    private fun tryToDisplayCMP(): Boolean =
        appConsent?.also { setOnPresentNoticeListener() }?.tryToDisplayNotice(false)
            ?.also { isDisplayed ->
                if (isDisplayed) {
                    delegate?.didShowCMP()
                }
            } ?: false

    private fun setOnPresentNoticeListener() {
        appConsent?.setOnPresentNoticeListener(object : OnPresentNoticeListener {
            override fun presentConsentError(error: Throwable?) {
                delegate?.onCMPFailedToShow(error?.localizedMessage ?: "Failed to present")
                removeCMPCallback()
            }

            override fun presentConsentGiven() {
                val state =
                    if (appConsent?.userAcceptAll() == true) {
                        ManagedConsentState.OBTAINED
                    } else {
                        if (appConsent?.getAllConsentables()
                                ?.filter { it.status == ACConsentStatus.ALLOWED }
                                ?.isNotEmpty() == true
                        ) {
                            ManagedConsentState.CUSTOM
                        } else {
                            ManagedConsentState.WITHHELD
                        }
                    }
                delegate?.onConsentUpdated(state)
                // Because the listener removes itself after one outcome, each display path must
                // call setOnPresentNoticeListener again first, and every path here does.
                removeCMPCallback()
            }
        })
    }

    private fun tryToDisplayCmpAndCheckUpdateIfNeeded() {
        // The SDK is asked whether the notice changed only when nothing was shown on this attempt.
        if (tryToDisplayCMP().not()) {
            checkIfNoticeHasBeenUpdated()
        }
    }

    private fun checkIfNoticeHasBeenUpdated() {
        appConsent?.checkForUpdate({ isNeedToPresentTheCmp ->
            if (isNeedToPresentTheCmp) {
                // Stored consent is cleared before the notice is shown again. The failure callback
                // passed to checkForUpdate does nothing.
                appConsent?.clearConsent()
                tryToDisplayCMP()
            }
        }, { })
    }
}
