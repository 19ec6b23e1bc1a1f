/*
 * Initializes the Google Mobile Ads SDK once per process and holds actions that callers want to
 * run after initialization. runWhenInitialized is the main entry: it runs the action at once if
 * the SDK is ready, otherwise it starts initialize and queues the action. The SDK's completion
 * callback drains the queue onto the main thread. The initializationRequested flag and
 * pendingActions are shared across both @Synchronized methods. The flag stays false when the
 * manifest application ID is missing or the SDK call throws, so callers are failed instead of
 * queued.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RestrictTo
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig
import com.taltator.addapptr.internal.module.Logger

/**
 * Lazily initializes the Google Mobile Ads SDK and defers queued actions
 * until the initialization has completed.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object GoogleMobileAdsInitializer {
    /**
     * Queued actions and failure callbacks are posted here, so they run on the main thread
     * whatever thread called in.
     */
    private val handler = Handler(Looper.getMainLooper())
    private const val APPLICATION_ID_METADATA_KEY = "com.google.android.gms.ads.APPLICATION_ID"

    /**
     * Set just before the SDK call and cleared only if that call throws, so a second initialize
     * while one is in flight returns early.
     */
    private var initializationRequested = false

    /**
     * Actions waiting for SDK completion, kept in the order they were added and removed only by
     * drainPendingActions.
     */
    private val pendingActions = mutableListOf<() -> Unit>()

    fun isInitialized(): Boolean = MobileAds.isInitialized()

    @Synchronized
    fun initialize(context: Context) {
        // Draining here also flushes actions left queued if initialize is called again after the
        // SDK is ready.
        if (isInitialized()) {
            drainPendingActions()
            return
        }
        if (initializationRequested) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "Google Mobile Ads SDK initialization already requested."),
                )
            }
            return
        }

        val appId = readApplicationId(context)
        // A missing or blank ID returns without setting the flag, so runWhenInitialized takes its
        // failure branch.
        if (appId.isNullOrBlank()) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        this,
                        "Cannot initialize Google Mobile Ads SDK: missing <meta-data> " +
                            "\"$APPLICATION_ID_METADATA_KEY\" in the application manifest.",
                    ),
                )
            }
            return
        }

        try {
            // Set before MobileAds.initialize so that a completion arriving during the call finds
            // the request already marked.
            initializationRequested = true
            val config = InitializationConfig.Builder(appId)
                .setRequestConfiguration(GoogleHelper.childDirectedRequestConfiguration())
                .build()
            // The application context is passed so the SDK does not keep a reference to an
            // Activity.
            MobileAds.initialize(context.applicationContext, config) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(this, "Google Mobile Ads SDK initialization completed."),
                    )
                }
                drainPendingActions()
            }
        } catch (t: Throwable) {
            // Resetting the flag lets a later call try initialization again.
            initializationRequested = false
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Exception when initializing Google Mobile Ads SDK."),
                    t,
                )
            }
        }
    }

    /**
     * Runs [action] right away if the Google Mobile Ads SDK is initialized,
     * otherwise queues it to run on the main thread once initialization
     * completes. If the SDK cannot be initialized (e.g. missing application ID)
     * [onInitializationFailed] is posted to the main thread instead.
     */
    @Synchronized
    fun runWhenInitialized(
        context: Context,
        onInitializationFailed: () -> Unit,
        action: () -> Unit,
    ) {
        // When the SDK is ready, the action runs synchronously on the caller's thread and is not
        // posted.
        if (isInitialized()) {
            action()
            return
        }
        initialize(context)
        // Checked again because initialize may leave the SDK ready, for example when it was
        // already initialized elsewhere.
        if (isInitialized()) {
            action()
        } else if (initializationRequested) {
            pendingActions.add(action)
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(
                    Log.WARN,
                    Logger.formatMessage(this, "Google Mobile Ads SDK could not be initialized; failing ad request."),
                )
            }
            // Posted rather than called, so failure reaches the caller on the main thread, as
            // queued actions do.
            handler.post { onInitializationFailed() }
        }
    }

    @Synchronized
    private fun drainPendingActions() {
        if (pendingActions.isEmpty()) return
        // Copying then clearing posts each queued action exactly once, even if drain runs again
        // before they execute.
        val actions = ArrayList(pendingActions)
        pendingActions.clear()
        actions.forEach { action ->
            handler.post {
                // A throwing action is logged here instead of propagating into the main looper.
                try {
                    action()
                } catch (t: Throwable) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(
                            Log.ERROR,
                            Logger.formatMessage(this, "Exception when running deferred Google Mobile Ads action."),
                            t,
                        )
                    }
                }
            }
        }
    }

    private fun readApplicationId(context: Context): String? {
        return try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA,
            )
            // Null when the manifest has no meta-data bundle or no entry under the key.
            appInfo.metaData?.getString(APPLICATION_ID_METADATA_KEY)
        } catch (t: Throwable) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Failed to read Google Mobile Ads application id from manifest."),
                    t,
                )
            }
            null
        }
    }
}
