/*
 * Caches a downloaded rules string in shared preferences together with a protocol version and a
 * save time, and turns the age of that save time into one of three cache states. writeRules stores
 * the rules and version but not the time, so callers need writeTimeStamp as a separate call for
 * the age check to see the new rules. clearCacheRules removes all three entries.
 */
package com.taltator.addapptr.internal.config

import android.util.Log
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper

@Suppress("InvalidPackageDeclaration")
object ConfigCacheManager {

    private const val SHARED_PREFERENCES_RULES_PREFIX = "aatkit_cached_rules_"
    private const val SHARED_PREFERENCES_RULES_PROTOCOLVERSION_PREFIX = "aatkit_cached_rules_protocol_"
    private const val SHARED_PREFERENCES_RULES_TIMESTAMP_PREFIX = "aatkit_cached_rules_timestamp_"
    private const val TIME_TO_TRY_DOWNLOAD_NEW_CONFIG = 36 * 60 * 60 * 1000L // 36 h

    private const val TIME_TO_STOP_USING_CACHED_RULES = 336 * 60 * 60 * 1000L // 336 h or 14 days

    enum class ConfigCacheState {
        USE_CACHE_FIRST, USE_API_FIRST, USE_API_ONLY
    }

    /**
     * Age under 36 h gives USE_CACHE_FIRST, under 336 h USE_API_FIRST, anything older
     * USE_API_ONLY; for example, a timestamp saved 40 h ago fails the first check and passes the
     * second, giving USE_API_FIRST.
     */
    fun getTimeStampRules(): ConfigCacheState {
        val cachedConfigTimestamp = SharedPreferencesHelper.read(SHARED_PREFERENCES_RULES_TIMESTAMP_PREFIX, null)
        cachedConfigTimestamp?.run {
            try {
                val time = cachedConfigTimestamp.toLong()
                return if (System.currentTimeMillis() - time < TIME_TO_TRY_DOWNLOAD_NEW_CONFIG)
                    ConfigCacheState.USE_CACHE_FIRST
                else if (System.currentTimeMillis() - time < TIME_TO_STOP_USING_CACHED_RULES)
                    ConfigCacheState.USE_API_FIRST
                else
                    ConfigCacheState.USE_API_ONLY
            } catch (e: NumberFormatException) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(this@ConfigCacheManager, "Error parsing cached config timestamp: ${e.message}")
                    )
                }
            }
        }
        // Reached when no timestamp is stored or it does not parse as a Long, so an unknown age is
        // treated like an expired cache.
        return ConfigCacheState.USE_API_ONLY
    }

    fun writeTimeStamp() {
        SharedPreferencesHelper.write(SHARED_PREFERENCES_RULES_TIMESTAMP_PREFIX, System.currentTimeMillis().toString())
    }

    fun writeRules(response: String) {
        SharedPreferencesHelper.write(SHARED_PREFERENCES_RULES_PREFIX, response)
        SharedPreferencesHelper.write(SHARED_PREFERENCES_RULES_PROTOCOLVERSION_PREFIX, "27")
    }

    fun readCacheRules(): String? = SharedPreferencesHelper.read(SHARED_PREFERENCES_RULES_PREFIX, null)
    fun readCacheProtocolVersion(): String? = SharedPreferencesHelper.read(SHARED_PREFERENCES_RULES_PROTOCOLVERSION_PREFIX, null)

    /**
     * With the timestamp gone, getTimeStampRules returns USE_API_ONLY until writeTimeStamp runs
     * again.
     */
    fun clearCacheRules() {
        SharedPreferencesHelper.remove(SHARED_PREFERENCES_RULES_TIMESTAMP_PREFIX)
        SharedPreferencesHelper.remove(SHARED_PREFERENCES_RULES_PREFIX)
        SharedPreferencesHelper.remove(SHARED_PREFERENCES_RULES_PROTOCOLVERSION_PREFIX)
    }
}
