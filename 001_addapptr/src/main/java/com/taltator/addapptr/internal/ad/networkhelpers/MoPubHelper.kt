package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object MoPubHelper {
    private val initializationListener = InitializationListener()

    /**
     * Synchronized so two concurrent callers cannot both see the SDK as uninitialized and start it
     * twice while only one listener is queued.
     */
    @Synchronized
    fun initialize(context: Context, adUnitId: String, listener: SdkInitializationListener) {
        if (!MoPub.isSdkInitialized()) {
            // The listener is queued before initializeSdk so a completion reported during that
            // call still reaches it.
            initializationListener.addListener(listener)
            val configuration = SdkConfiguration.Builder(adUnitId).build()
            MoPub.initializeSdk(context, configuration, initializationListener)
            updateConsentSettings()
        } else {
            // If the SDK is already initialized, the caller is notified immediately on the calling
            // thread.
            listener.onInitializationFinished()
        }
    }

    @JvmStatic
    @Synchronized
    fun updateConsentSettings() {
        when (ConsentHelper.getConsentForNetwork(AdNetwork.MOPUB)) {
            // With UNKNOWN consent, whatever consent state MoPub already holds is left unchanged.
            NonIABConsent.UNKNOWN -> {
                // Do nothing
            }
            NonIABConsent.OBTAINED -> {
                // Give consent
                val personalInfoManager = MoPub.getPersonalInformationManager()
                if (personalInfoManager != null) {
                    personalInfoManager.grantConsent()
                }
            }
            NonIABConsent.WITHHELD -> {
                // Revoke consent
                val personalInfoManager = MoPub.getPersonalInformationManager()
                if (personalInfoManager != null) {
                    personalInfoManager.revokeConsent()
                }
            }
        }
    }

    /**
     * One instance is shared by every initialize call. Callers that arrive before completion are
     * queued. Those that arrive after it are answered at once, because finished stays true.
     */
    private class InitializationListener : SdkInitializationListener {
        private val listeners = mutableListOf<SdkInitializationListener>()
        private var finished = false

        @Synchronized
        override fun onInitializationFinished() {
            finished = true
            listeners.forEach {
                it.onInitializationFinished()
            }
            // Clearing the list after notifying ensures each queued listener fires only once.
            listeners.clear()
        }

        @Synchronized
        fun addListener(listener: SdkInitializationListener) {
            if (finished) {
                listener.onInitializationFinished()
            } else {
                this.listeners.add(listener)
            }
        }
    }
}
