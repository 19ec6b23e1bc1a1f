/*
 * Fetches an adtechpass string from the Utiq library and reports it once through a callback as
 * success or error. The library check also requires Android N or newer, and its result is cached
 * after the first check. Before the fetch starts, Utiq must be initialized and consent must be
 * accepted. A 1500 ms timer then races the fetch. Whichever outcome comes first is reported, the
 * shared alreadyNotified flag drops any later ones, and each notification destroys the timer.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.os.Build
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer
import com.utiq.utiqTech.main.Utiq

object UtiqHelper {
    /**
     * Maximum time waiting for value of adtechpass
     */
    private const val TIMEOUT = 1500L

    /**
     * Null means not checked yet; the first read of hasUtiqLibrary fills it in and later reads
     * reuse it.
     */
    private var _hasUtiqLibrary: Boolean? = null
    private val hasUtiqLibrary: Boolean
        get() {
            if (_hasUtiqLibrary == null) {
                _hasUtiqLibrary = try {
                    // Passing false loads the class without running its static initializers; if
                    // the class is absent, the ClassNotFoundException below marks the library as
                    // unavailable.
                    Class.forName("com.utiq.utiqTech.main.Utiq", false, this::class.java.classLoader)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Logger.d(UtiqHelper::class.java) { "Utiq library available, but android version is too low." }
                        false
                    } else {
                        true
                    }
                } catch (e: ClassNotFoundException) {
                    false
                }
            }
            return _hasUtiqLibrary == true
        }

    fun fetchAdtechpass(result: (ActionResult<String>) -> Unit) {
        if (!hasUtiqLibrary) {
            result(ActionResult.Error("Utiq library not available"))
            return
        }
        var alreadyNotified = false // to avoid calling callback multiple times
        var timer: Timer? = null

        fun notifyFailure(error: String?) {
            // The timer is still null when failure comes from the initialization or consent
            // checks, so nothing is destroyed then.
            timer?.let { it.destroy() }
            if (!alreadyNotified) {
                alreadyNotified = true
                result(ActionResult.Error(error ?: "Unknown error"))
            }
        }

        fun notifySuccess(adtechpass: String) {
            timer?.let { it.destroy() }
            if (!alreadyNotified) {
                alreadyNotified = true
                result(ActionResult.Success(adtechpass))
            }
        }

        try {
            if (!Utiq.isInitialized()) {
                notifyFailure("Utiq not initialized")
                return
            }
            if (!Utiq.isConsentAccepted()) {
                notifyFailure("Consent not accepted")
                return
            }
        } catch (t: Throwable) {
            notifyFailure("Error checking Utiq consent: ${t.message ?: "Unknown error"}")
            return
        }

        // Created only after the checks pass; for example, a success arriving at 1600 ms comes
        // after the timeout has reported at 1500 ms and is ignored.
        timer = Timer(TIMEOUT, {
            notifyFailure("Timeout")
        }, false, false)
        timer.start()
        try {
            Utiq.fetchIdConnectData(
                successCallback = {
                    timer?.let { it.destroy() }
                    val adtechpass = it.atid
                    if (adtechpass != null) {
                        notifySuccess(adtechpass)
                    } else {
                        // A response whose atid is null counts as a failure.
                        notifyFailure("Obtained response without adtechpass")
                    }
                },
                errorCallback = {
                   notifyFailure(it.message)
                },
            )
        } catch (t: Throwable) {
            // Catches only exceptions thrown while starting the fetch; errors delivered later go
            // through errorCallback.
            notifyFailure("Error fetching adtechpass: ${t.message ?: "Unknown error"}")
        }
    }
}
