// Stand-in for the Utiq SDK's Utiq entry point: only the members this project calls.
package com.utiq.utiqTech.main

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

/** The id data fetched by [Utiq.fetchIdConnectData]; [atid] is the adtechpass. */
class IdConnectData(val atid: String?)

object Utiq {

    @Volatile
    private var initialized = false

    @Volatile
    private var consentAccepted = false

    /** One adtechpass for the life of the process. */
    private val adtechpass: String = UUID.randomUUID().toString()

    /** Initialises the SDK; the app calls this, the project only checks [isInitialized]. */
    fun initialize(context: Context) {
        initialized = true
    }

    /** Records the user's consent decision; the project only checks [isConsentAccepted]. */
    fun setConsentAccepted(accepted: Boolean) {
        consentAccepted = accepted
    }

    fun isInitialized(): Boolean = initialized

    fun isConsentAccepted(): Boolean = consentAccepted

    /** Answers on the main looper: the id data when initialised with consent, else an error. */
    fun fetchIdConnectData(successCallback: (IdConnectData) -> Unit, errorCallback: (Exception) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            when {
                !initialized -> errorCallback(IllegalStateException("Utiq is not initialized"))
                !consentAccepted -> errorCallback(IllegalStateException("Consent not accepted"))
                else -> successCallback(IdConnectData(adtechpass))
            }
        }
    }
}
