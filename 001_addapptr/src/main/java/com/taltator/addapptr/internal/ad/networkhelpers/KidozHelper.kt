/*
 * Initialises the Kidoz SDK at most once per process. The first well-formed ad id is split into
 * publisher and security tokens, remembered, and passed to Kidoz.initialize, whose listener only
 * logs the outcome. Later calls with the same id return success without re-initialising, while a
 * different id returns an error. Because the id is remembered before the SDK answers, a failed
 * init is not retried by later calls.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo

import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.kidoz.sdk.api.Kidoz
import com.kidoz.sdk.api.SDKInitializationListener

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object KidozHelper {

    /**
     * Set only after the ad id has been checked for two parts; never reset, including when the SDK
     * reports an init error.
     */
    private var adIdInUse: String? = null

    /**
     * Synchronized so the check and the assignment of adIdInUse happen as one step.
     */
    @Synchronized
    fun initialize(context: Context, adId: String): ActionResult<Nothing?> {
        adIdInUse?.let {
            // An identical id falls through to the final success without calling Kidoz again.
            if (adId != adIdInUse) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            KidozHelper::class.java,
                            "Kidoz already initialized with different adId. Check your network key configuration."
                        )
                    )
                }
                return ActionResult.Error("Kidoz already initialized with different gameId.")
            }
        } ?: run {
            // adId format: <publisherId>:<securityToken>
            val args = adId.split(":".toRegex()).toTypedArray()
            if (args.size < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(
                            KidozHelper::class.java,
                            "not enough arguments for Kidoz config"
                        )
                    )
                }
                return ActionResult.Error("Not enough arguments in adId.")
            }
            adIdInUse?.let {
                return ActionResult.Success(null)
            }
            // Stored before Kidoz.initialize is called, so a call arriving while init is still
            // pending is treated as already initialised.
            adIdInUse = adId
            val publisherToken = args[0]
            val securityToken = args[1]

            Kidoz.initialize(
                context,
                publisherToken,
                securityToken,
                object : SDKInitializationListener {
                    override fun onInitSuccess() {
                        if (Logger.isLoggable(Log.DEBUG)) {
                            Logger.log(
                                Log.DEBUG,
                                Logger.formatMessage(KidozHelper::class.java, "Kidoz SDK initialized")
                            )
                        }
                    }

                    override fun onInitError(errorMessage: String) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(
                                Log.ERROR,
                                Logger.formatMessage(
                                    KidozHelper::class.java,
                                    "Kidoz SDK failed to initialize: $errorMessage"
                                )
                            )
                        }
                    }
                })
        }
        // Success means init was requested or had been requested before, not that the SDK finished
        // initialising.
        return ActionResult.Success(null)
    }
}
