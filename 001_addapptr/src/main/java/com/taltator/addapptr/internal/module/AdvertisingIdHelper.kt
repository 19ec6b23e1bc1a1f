/*
 * Fetches the device advertising ID on a background thread, then the App Set ID, and reports
 * completion to a listener. init() starts an AdvertisingIdReader thread, which asks Google Play
 * Services first and falls back to the Huawei client only when Play Services is unavailable and
 * the Huawei class can be loaded. Results go into this object's advertisingId and
 * isLimitAdTrackingEnabled and into AdRequestParams; the App Set ID goes only into
 * AdRequestParams. Callers should read advertisingIdString after the listener fires, since before
 * then it is still null or holds a previous run's value.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.RestrictTo

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Tasks
import com.huawei.hms.ads.identifier.AdvertisingIdClient as HuaweiAdvertisingIdClient
import com.taltator.addapptr.internal.http.AdRequestParams

import java.io.IOException
import java.util.concurrent.TimeUnit

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object AdvertisingIdHelper {

    /**
     * Written only by the reader thread and null when neither provider yields an ID; nothing here
     * resets it, so a later init() run that fails keeps the earlier value.
     */
    private var advertisingId: String? = null

    /**
     * Get the advertising identifier.
     *
     * Retrieving the advertising identifier is a heavy operation that runs in background.
     *
     * This may return null, because the receive operation might not be finished yet or
     * it simply could fail for any reason.
     *
     * @return the advertising Id string
     */
    val advertisingIdString: String?
        get() {
            // Returns whatever the reader thread last stored, without waiting for a lookup that is
            // still running.
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Returning real advertising ID."))
            }
            return advertisingId
        }

    private const val ZERO_UUID = "00000000-0000-0000-0000-000000000000"

    val zeroUuid: String
        /**
         * Return the Zero Advertising Identifier value, used for limit ad tracking.
         * @return Zero-UUID
         */
        get() {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(javaClass, "Returning Zero-UUID."))
            }
            return ZERO_UUID
        }

    /**
     * True if the user enabled 'limit ad tracking'; retrieved together with the advertising ID
     * in background.
     */
    var isLimitAdTrackingEnabled = false
        private set

    /**
     * Each call starts a new reader thread and returns at once; the listener is called later on
     * the looper of the thread that called this method, or on the main looper if that thread has
     * none.
     */
    fun init(context: Context, listener: AdvertisingIdTaskListener) {
        val reader = AdvertisingIdReader(context, listener)
        reader.start()
    }

    private class AdvertisingIdReader(
        private val context: Context,
        private val listener: AdvertisingIdTaskListener
    ) : Thread() {
        /**
         * Evaluated when the reader is constructed inside init(), so Looper.myLooper() refers to
         * the caller's thread, not to this background thread.
         */
        private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

        /**
         * Google and Huawei are tried exclusively: Huawei is attempted only when Play Services
         * reports anything other than SUCCESS, not when a Google lookup fails.
         */
        override fun run() {
            // first of all try to obtain Google Advertising Id
            if (GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            ) {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    // A null Google ID goes straight to the App Set step, skipping the failure
                    // warning below and leaving the limit-ad-tracking flag unchanged.
                    if (adInfo.id == null) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(
                                Log.ERROR,
                                Logger.formatMessage(
                                    this,
                                    "Cannot obtain Google Advertising ID - null was returned!"
                                )
                            )
                        }
                        onFinishedObtainingAdvertisingId()
                        return
                    }
                    adInfo.id?.let {
                        advertisingId = it
                        AdRequestParams.setRealAdvertisingId(it)
                    }
                    // Reached only with a non-null ID on the Google path, so the flag and the ID
                    // are updated together.
                    isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled

                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(this, "Obtained Google Advertising ID.")
                        )
                    }
                } catch (e: Throwable) {
                    // Any failure of the Google lookup, including Play Services exceptions, is
                    // only logged; control continues to the warning check and the App Set step.
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(this, "Error when obtaining Google Advertising ID!"),
                            e
                        )
                    }
                }
            } else {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(this, "Google Advertising ID not available")
                    )
                }

                // optional Huawei Advertising Id retrieval (requires the Huawei Media Services library)
                val hasHuaweiLibrary = try {
                    // Loads the class without initializing it, so a missing Huawei library shows
                    // up here as ClassNotFoundException before any Huawei API is called.
                    Class.forName(
                        "com.huawei.hms.ads.identifier.AdvertisingIdClient",
                        false,
                        AdvertisingIdHelper::class.java.classLoader
                    )
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(
                                this,
                                "Found Huawei Media Services library, trying to obtain Huawei Advertising ID"
                            )
                        )
                    }
                    true
                } catch (e: ClassNotFoundException) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(this, "Huawei Media Services library not found")
                        )
                    }
                    false
                }
                if (hasHuaweiLibrary) {
                    try {
                        val adInfo = HuaweiAdvertisingIdClient.getAdvertisingIdInfo(context)
                        adInfo.id?.let {
                            advertisingId = it
                            AdRequestParams.setRealAdvertisingId(it)
                        }
                        // Unlike the Google path, the flag is set even when the Huawei ID is null.
                        isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.log(
                                Log.VERBOSE,
                                Logger.formatMessage(this, "Obtained Huawei Advertising ID.")
                            )
                        }
                    } catch (e: IOException) {
                        // IOException is logged with its message only, while other errors below
                        // are logged with the full stack trace.
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(
                                Log.ERROR,
                                Logger.formatMessage(this, "Huawei Media Services exception: ${e.message}")
                            )
                        }
                    } catch (e: Throwable) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(
                                Log.ERROR,
                                Logger.formatMessage(this, "Error when obtaining Huawei Advertising ID"),
                                e
                            )
                        }
                    }
                }
            }

            // advertisingId can also be non-null here from an earlier init() run, in which case no
            // warning is logged.
            if (advertisingId == null) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(
                        Log.WARN,
                        Logger.formatMessage(this, "Failed to obtain advertising ID.")
                    )
                }
            }

            onFinishedObtainingAdvertisingId()
        }

        private fun onFinishedObtainingAdvertisingId() {
            // now try to retrieve App Set Id, blocking this thread for at most one second
            try {
                val client = AppSet.getClient(context)
                // Blocks this background thread for up to one second; a timeout throws, is caught
                // below, and AdRequestParams is then not updated with an App Set ID.
                val result = Tasks.await(
                    client.appSetIdInfo,
                    1,
                    TimeUnit.SECONDS
                )
                val appSetId = result.id
                AdRequestParams.setAppSetId(appSetId)
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(this, "Obtained app set ID.")
                    )
                }
            } catch (e: Throwable) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(this, "Failed to obtain app set ID"),
                        e
                    )
                }
            }

            // call callback listener on the handler's looper
            handler.post { listener.onFinishedObtainingAdvertisingId() }
        }
    }

    /**
     * Callback with no arguments; the implementer reads the results from AdvertisingIdHelper and
     * AdRequestParams once it is invoked.
     */
    interface AdvertisingIdTaskListener {
        fun onFinishedObtainingAdvertisingId()
    }
}
