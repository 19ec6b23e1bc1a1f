/*
 * Turns a mediation ad configuration into a one-time AATKit setup and keeps AATKit's activity
 * lifecycle in step with the host activity. parseConfiguration reads the "parameter" server string
 * into a Parameter result, and initializeIfNeeded builds an AATKitConfiguration from it and starts
 * AATKit. The state shared across calls is an init flag, a paused flag and a weak activity
 * reference. resume must have stored an activity before initialization can happen, and pause and
 * resume forward to AATKit only after initialization and only when the paused state actually
 * changes.
 */
package com.taltator.addapptr.aatkitgooglemediationadapter

import android.app.Activity
import android.app.Application
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitConfiguration
import java.lang.ref.WeakReference
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

object AATKitAdmobAdapter {

    private const val TEST_ID = "testId"
    private const val PLACEMENT_NAME = "placementName"
    private const val INITIAL_RULES = "initialRules"
    private const val SHOULD_CACHE_RULES = "shouldCacheRules"
    private const val ALTERNATIVE_BUNDLE_ID = "alternativeBundleId"
    private const val SHOULD_REPORT_USING_ALTERNATIVE_BUNDLE_ID = "shouldReportUsingAlternativeBundleId"
    private const val USE_DEBUG_SHAKE = "useDebugShake"
    private const val PLATFORM = "platform"
    private const val DEFAULT_PLACEMENT_NAME_PREFIX = "Admob"
    private const val VERSION = "1.0.0"

    private var initialized = false
    /**
     * Starts true. initializeIfNeeded reports the resume itself and clears this flag, so a later
     * resume does not resume AATKit a second time.
     */
    private var paused = true
    /**
     * Set by resume and cleared by pause, so it holds an activity only while one is resumed.
     */
    private var activityReference: WeakReference<Activity>? = null

    sealed class ParseParameterResult {
        data class Parameter(
            val testId: Int?,
            val placementName: String?,
            val initialRules: String?,
            val shouldCacheRules: Boolean?,
            val alternativeBundleId: String?,
            val shouldReportUsingAlternativeBundleId: Boolean?,
            val useDebugShake: Boolean?,
            val platform: String?
        ) : ParseParameterResult()

        data class Error(val message: String) : ParseParameterResult()
    }

    private fun isJson(content: String): Boolean {
        return try {
            JSONObject(content)
            true
        } catch (e: JSONException) {
            false
        }
    }

    fun parseConfiguration(adConfiguration: MediationAdConfiguration): ParseParameterResult {
        val configJson = run {
            // A missing key falls back to "{}", which is valid JSON with no fields, so every
            // parsed field ends up null.
            val serverParameter = adConfiguration.serverParameters.getString("parameter", "{}")!!
            when {
                // A plain string such as "Banner1" becomes {"placementName":"Banner1"}. An empty
                // string gives placementName "", which getPlacementName later replaces with the
                // default.
                serverParameter.isEmpty() -> JSONObject().put(PLACEMENT_NAME, "")
                isJson(serverParameter) -> JSONObject(serverParameter)
                else -> JSONObject().put(PLACEMENT_NAME, serverParameter)
            }
        }
        // opt gives null for a missing key, and `as?` gives null on a type mismatch. For example,
        // a testId sent as the string "123" becomes null instead of raising an error.
        return try {
            return ParseParameterResult.Parameter(
                testId = configJson.opt(TEST_ID) as? Int,
                placementName = configJson.opt(PLACEMENT_NAME) as? String,
                initialRules = configJson.opt(INITIAL_RULES) as? String,
                shouldCacheRules = configJson.opt(SHOULD_CACHE_RULES) as? Boolean,
                alternativeBundleId = configJson.opt(ALTERNATIVE_BUNDLE_ID) as? String,
                shouldReportUsingAlternativeBundleId = configJson.opt(SHOULD_REPORT_USING_ALTERNATIVE_BUNDLE_ID) as? Boolean,
                useDebugShake = configJson.opt(USE_DEBUG_SHAKE) as? Boolean,
                platform = configJson.opt(PLATFORM) as? String
            )
        } catch (e: JSONException) {
            ParseParameterResult.Error("Configuration does not have correct json")
        } catch (e: Exception) {
            ParseParameterResult.Error("Failed to parse configuration")
        }
    }

    internal fun getVersion(): String {
        return VERSION
    }

    internal fun getSdkVersion(): String {
        return AATKit.getVersion()
    }

    internal fun initializeIfNeeded(configParams: ParseParameterResult.Parameter) {
        // Once AATKit is initialized, parameters from later calls are ignored.
        if (initialized) return
        // With no resumed activity this returns without setting initialized, so a later call will
        // try again.
        val activity = activityReference?.get() ?: return
        val configuration = createConfiguration(configParams, activity)
        AATKit.init(configuration)
        // Initialization happens while the activity is resumed, so AATKit is told about the resume
        // here, since resume skipped it before init.
        AATKit.onActivityResume(activity)
        paused = false
        initialized = true
    }

    private fun createConfiguration(
        configParams: ParseParameterResult.Parameter,
        activity: Activity
    ): AATKitConfiguration {
        val configuration =
            AATKitConfiguration(activity.applicationContext as Application)
        // Only values present with the expected type override the AATKitConfiguration defaults.
        configParams.testId?.let { configuration.testModeAccountId = it }
        configParams.initialRules?.let { configuration.initialRules = it }
        configParams.shouldCacheRules?.let { configuration.isShouldCacheRules = it }
        configParams.alternativeBundleId?.let { configuration.alternativeBundleId = it }
        configParams.shouldReportUsingAlternativeBundleId?.let { configuration.isShouldReportUsingAlternativeBundleId = it }
        configParams.useDebugShake?.let { configuration.isUseDebugShake = it }
        configParams.platform?.let { configuration.platform = getPlatform(it) }
        return configuration
    }

    internal fun getPlacementName(configParams: ParseParameterResult.Parameter, size: String): String {
        val placementName = configParams.placementName ?: ""
        // Example: a null or empty name with size "Banner" gives "AdmobBanner", while a name of
        // "Top" stays "Top".
        return placementName.ifEmpty { "$DEFAULT_PLACEMENT_NAME_PREFIX$size" }
    }

    private fun getPlatform(stringValue: String): AATKitConfiguration.Platform {
        // Matching ignores case, so "HUAWEI" maps to HUAWEI and any unknown value maps to ANDROID.
        return when (stringValue.lowercase(Locale.ROOT)) {
            "android" -> AATKitConfiguration.Platform.ANDROID
            "huawei" -> AATKitConfiguration.Platform.HUAWEI
            else -> AATKitConfiguration.Platform.ANDROID
        }
    }

    fun pause(activity: Activity) {
        // Clearing the reference stops initializeIfNeeded from starting AATKit until the next
        // resume stores an activity.
        activityReference?.clear()
        if (initialized && !paused) {
            AATKit.onActivityPause(activity)
            paused = true
        }
    }

    fun resume(activity: Activity) {
        // The activity is stored even before initialization so that initializeIfNeeded has one to
        // use.
        activityReference = WeakReference(activity)
        if (initialized && paused) {
            AATKit.onActivityResume(activity)
            paused = false
        }
    }
}
