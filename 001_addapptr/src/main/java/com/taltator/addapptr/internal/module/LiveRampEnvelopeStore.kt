/*
 * Keeps a map of integer-typed envelope strings in memory, along with a creation time, a
 * last-refresh time and an identifier key, and mirrors them as one JSON string under a single
 * SharedPreferences key. hasEnvelopes, getEnvelope and the mutators run under the object's monitor
 * and call ensureLoaded first, which reads the stored JSON lazily once SharedPreferencesHelper is
 * initialized. Mutators change the in-memory state and then call persist, which rewrites the whole
 * JSON; clear removes the stored entry instead.
 */
package com.taltator.addapptr.internal.module

import android.util.Log
import androidx.annotation.RestrictTo
import org.json.JSONException
import org.json.JSONObject

/**
 * Persists the LiveRamp identity envelopes and their metadata in SharedPreferences.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object LiveRampEnvelopeStore {

    private const val SHARED_PREFERENCES_KEY = "aatkit_liveramp_envelopes"

    private const val JSON_ENVELOPES = "envelopes"
    private const val JSON_CREATED_AT = "createdAt"
    private const val JSON_LAST_REFRESH_TIME = "lastRefreshTime"
    private const val JSON_IDENTIFIER_KEY = "identifierKey"

    /**
     * Map keys for envelopes; persist writes each type as its decimal string, so 19 becomes the
     * JSON key "19", which ensureLoaded turns back into an Int with toIntOrNull.
     */
    const val TYPE_ENVELOPE = 19
    const val TYPE_GOOGLE_ENVELOPE = 27

    /**
     * Becomes true once a load is attempted with preferences available, even if nothing was stored
     * or parsing failed, so storage is read at most once until invalidateForTesting resets it.
     */
    private var loaded = false
    private var envelopes: MutableMap<Int, String> = mutableMapOf()

    /**
     * These getters read memory directly without ensureLoaded, so they report 0 or null until some
     * other member has triggered a load.
     */
    var createdAt: Long = 0
        private set

    var lastRefreshTime: Long = 0
        private set

    var identifierKey: String? = null
        private set

    val hasEnvelopes: Boolean
        @Synchronized get() {
            ensureLoaded()
            return envelopes.isNotEmpty()
        }

    @Synchronized
    fun getEnvelope(type: Int): String? {
        ensureLoaded()
        return envelopes[type]
    }

    /**
     * Replaces all envelopes with a freshly obtained set and resets both timestamps.
     */
    @Synchronized
    fun store(newEnvelopes: Map<Int, String>, identifierKey: String) {
        ensureLoaded()
        // Copies the caller's map, so later changes to it do not reach the store; types absent
        // from newEnvelopes are dropped.
        envelopes = newEnvelopes.toMutableMap()
        this.identifierKey = identifierKey
        val now = System.currentTimeMillis()
        createdAt = now
        lastRefreshTime = now
        persist()
    }

    /**
     * Updates only the envelopes of the types returned by a refresh and resets both timestamps.
     */
    @Synchronized
    fun updateAfterRefresh(refreshedEnvelopes: Map<Int, String>) {
        ensureLoaded()
        // Merges rather than replaces, and identifierKey is kept: stored {19: a, 27: b} refreshed
        // with {19: c} becomes {19: c, 27: b}.
        envelopes.putAll(refreshedEnvelopes)
        val now = System.currentTimeMillis()
        createdAt = now
        lastRefreshTime = now
        persist()
    }

    @Synchronized
    fun clear() {
        // Marking the store loaded keeps ensureLoaded from reading the entry back into memory,
        // even when clear runs before preferences were initialized.
        loaded = true
        envelopes = mutableMapOf()
        createdAt = 0
        lastRefreshTime = 0
        identifierKey = null
        SharedPreferencesHelper.remove(SHARED_PREFERENCES_KEY)
    }

    @Synchronized
    fun overrideTimestamps(createdAt: Long, lastRefreshTime: Long) {
        ensureLoaded()
        this.createdAt = createdAt
        this.lastRefreshTime = lastRefreshTime
        persist()
    }

    // Test only api.
    @Synchronized
    fun invalidateForTesting() {
        // Leaves the stored JSON in place, so the next access reads it again from preferences.
        loaded = false
        envelopes = mutableMapOf()
        createdAt = 0
        lastRefreshTime = 0
        identifierKey = null
    }

    private fun ensureLoaded() {
        if (loaded) return
        // The envelopes live in SharedPreferences, which are only available once initiated.
        // Fall back to an empty store without marking the store as loaded.
        if (!SharedPreferencesHelper.isInitialized()) return
        // Set before reading, so a missing entry or a parse failure is not retried on every call.
        loaded = true
        val raw = SharedPreferencesHelper.read(SHARED_PREFERENCES_KEY, null) ?: return
        try {
            val json = JSONObject(raw)
            val loadedEnvelopes = mutableMapOf<Int, String>()
            json.optJSONObject(JSON_ENVELOPES)?.let { envelopesJson ->
                for (keyString in envelopesJson.keys()) {
                    // Keys that are not integers and empty values are skipped instead of failing
                    // the whole load.
                    val type = keyString.toIntOrNull() ?: continue
                    val value = envelopesJson.optString(keyString)
                    if (value.isNotEmpty()) {
                        loadedEnvelopes[type] = value
                    }
                }
            }
            envelopes = loadedEnvelopes
            createdAt = json.optLong(JSON_CREATED_AT, 0)
            lastRefreshTime = json.optLong(JSON_LAST_REFRESH_TIME, 0)
            // An absent or empty key becomes null, matching persist, which omits the key when
            // identifierKey is null.
            identifierKey = json.optString(JSON_IDENTIFIER_KEY).ifEmpty { null }
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Loaded LiveRamp envelopes from storage (types: ${loadedEnvelopes.keys}, " +
                            "createdAt: $createdAt, lastRefreshTime: $lastRefreshTime)"
                    )
                )
            }
        } catch (e: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Failed to read stored LiveRamp envelopes"),
                    e
                )
            }
            // Discards any partly read state so a corrupt entry behaves like an empty store.
            envelopes = mutableMapOf()
            createdAt = 0
            lastRefreshTime = 0
            identifierKey = null
        }
    }

    private fun persist() {
        try {
            val envelopesJson = JSONObject()
            for ((type, value) in envelopes) {
                envelopesJson.put(type.toString(), value)
            }
            val json = JSONObject()
                .put(JSON_ENVELOPES, envelopesJson)
                .put(JSON_CREATED_AT, createdAt)
                .put(JSON_LAST_REFRESH_TIME, lastRefreshTime)
                .put(JSON_IDENTIFIER_KEY, identifierKey)
            SharedPreferencesHelper.write(SHARED_PREFERENCES_KEY, json.toString())
        } catch (e: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Failed to persist LiveRamp envelopes"), e)
            }
        }
    }
}
