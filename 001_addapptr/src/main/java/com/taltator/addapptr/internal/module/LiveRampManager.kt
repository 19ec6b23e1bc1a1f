/*
 * Keeps one LiveRamp identity envelope cache for the SDK up to date: it fetches envelopes for a
 * hashed identifier, refreshes them when stale, persists the collection settings so a later
 * process can resume them, and pushes every change to InMobi, Prebid and a listener. Public entry
 * points and the HTTP result handlers all lock the same object monitor, and each of them funnels
 * into checkEnvelopeState. That method picks fetch, refresh or nothing from the consent state and
 * the store's timestamps. At most one GetRequest is tracked at a time, and each response handler
 * clears it. Failures either suspend collection or schedule a doubling retry on the main looper.
 * init must run before any request can be sent, because sendRequest needs the Application.
 */
package com.taltator.addapptr.internal.module

import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.LiveRampEnvelope
import com.taltator.addapptr.LiveRampEnvelopeListener
import com.taltator.addapptr.LiveRampIdentifier
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.consent.TCF2ConsentReader
import com.taltator.addapptr.internal.http.GetRequest
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
internal object LiveRampManager {
    private const val LIVERAMP_TCF_VENDOR_ID = 97

    private const val DEFAULT_API_BASE_URL = "https://api.rlcdn.com/api/identity/v2"

    private const val PUBLISHER_PROVIDED_IDENTIFIER_KEY = "publisher-provided"

    /**
     * The collection settings are saved as one JSON string under this key by
     * persistCollectionState and read back by restoreCollectionState.
     */
    private const val COLLECTION_STATE_SHARED_PREFERENCES_KEY = "aatkit_liveramp_collection"
    private const val JSON_PLACEMENT_ID = "placementId"
    private const val JSON_ACTIVE = "active"
    private const val JSON_ORIGIN = "origin"
    private const val JSON_HASHES = "hashes"
    private const val JSON_HASH_TYPE = "type"
    private const val JSON_HASH_VALUE = "value"

    private const val CONSENT_TYPE_US_PRIVACY = "3"
    private const val CONSENT_TYPE_TCF_V2 = "4"
    private const val APPLICATION_TYPE = "2"

    private const val HTTP_UNAVAILABLE_FOR_LEGAL_REASONS = 451

    /**
     * A response code in this set suspends collection through blockedByErrorCode instead of
     * scheduling a retry; any other non-success code except 204 is retried.
     */
    private val permanentErrorCodes = setOf(
        HttpURLConnection.HTTP_BAD_REQUEST,
        HttpURLConnection.HTTP_UNAUTHORIZED,
        HttpURLConnection.HTTP_FORBIDDEN,
        HTTP_UNAVAILABLE_FOR_LEGAL_REASONS
    )

    /**
     * Cached envelopes become due for a refresh 30 minutes after the store's lastRefreshTime, and
     * must be fetched again 15 days after createdAt.
     */
    private val REFRESH_STALENESS_THRESHOLD = TimeUnit.MINUTES.toMillis(30)
    private val ENVELOPE_TTL = TimeUnit.DAYS.toMillis(15)

    /**
     * The retry delay starts at 30 s and doubles after each scheduled retry, capped at 30 min: 30
     * s, 60 s, 120 s, 240 s, 480 s, 960 s, then 1800 s instead of 1920 s.
     */
    private val INITIAL_RETRY_DELAY = TimeUnit.SECONDS.toMillis(30)
    private val MAX_RETRY_DELAY = TimeUnit.MINUTES.toMillis(30)

    /**
     * The reference is weak, so the manager does not keep the Application alive; if it has been
     * collected, sendRequest skips the request.
     */
    private var applicationRef: WeakReference<Application>? = null
    /**
     * placementId, identifier, origin and active are the only fields that are persisted and
     * restored; the other flags below exist only in memory, so a new process starts with them
     * cleared.
     */
    private var placementId: Int = 0
    private var identifier: LiveRampIdentifier? = null
    private var origin: String? = null
    private var listener: LiveRampEnvelopeListener? = null
    private var active = false
    /**
     * Set when a fetch returns 204, and cleared only by startCollection or reset; while it is set,
     * checkEnvelopeState does nothing.
     */
    private var optedOut = false
    /**
     * Holds the suspending response code; a 451 is cleared by onConsentChanged, any other code
     * only by startCollection or reset.
     */
    private var blockedByErrorCode: Int? = null
    /**
     * Written as a side effect of resolveConsentParams; when it is true, no request or retry
     * happens until a consent change or a foreground return triggers another check.
     */
    private var waitingForConsent = false
    /**
     * A non-null value acts as the in-flight guard; every response handler sets it back to null
     * before anything else.
     */
    private var currentRequest: GetRequest? = null
    /**
     * Non-null while a retry is posted, so scheduleRetry never queues a second one.
     */
    private var retryRunnable: Runnable? = null
    private var retryDelay = INITIAL_RETRY_DELAY
    private var lifecycleListenerRegistered = false

    /**
     * Retries and listener callbacks run on the main thread through this handler.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * LiveRamp's identity API: the system property `aatkit.liveRampUrl` when set, read per request.
     */
    internal var apiBaseUrl: String? = null
        get() = field ?: System.getProperty("aatkit.liveRampUrl") ?: DEFAULT_API_BASE_URL

    /**
     * Returning to the foreground re-runs the state check, which is how stale envelopes get
     * refreshed and waits for consent get resolved without a timer.
     */
    private val lifecycleListener = object : LifecycleHelper.Listener {
        override fun onActivityResume() {
            if (active) {
                Logger.v { "App returned to foreground, checking LiveRamp envelope state" }
            }
            onCollectionTrigger()
        }
    }

    /**
     * Fetch and refresh responses need separate listeners because a 204 means an opted-out user on
     * a fetch but an expired envelope on a refresh; transport errors are handled the same way for
     * both.
     */
    private val fetchListener = object : GetRequest.GetRequestStatusListener {
        override fun onGetRequestResponse(response: String) = handleFetchResponse(response)
        override fun onGetRequestResponseCode(responseCode: Int) = handleFetchResponseCode(responseCode)
        override fun onGetRequestError() = handleTransientError()
    }

    private val refreshListener = object : GetRequest.GetRequestStatusListener {
        override fun onGetRequestResponse(response: String) = handleRefreshResponse(response)
        override fun onGetRequestResponseCode(responseCode: Int) = handleRefreshResponseCode(responseCode)
        override fun onGetRequestError() = handleTransientError()
    }

    /**
     * Registering the lifecycle listener is guarded by a flag, so calling init more than once does
     * not add it twice; it also resumes a collection persisted by an earlier process.
     */
    @Synchronized
    fun init(application: Application) {
        applicationRef = WeakReference(application)
        if (!lifecycleListenerRegistered) {
            LifecycleHelper.addListener(lifecycleListener)
            lifecycleListenerRegistered = true
        }
        restoreCollectionState()
        if (active) {
            Logger.d { "Resuming LiveRamp envelope collection from previous session (placement ID: $placementId, identifier: $identifier)" }
            checkEnvelopeState()
        } else {
            Logger.v { "No previous LiveRamp envelope collection to resume" }
        }
    }

    @Synchronized
    fun startCollection(placementId: Int, identifier: LiveRampIdentifier, origin: String? = null) {
        Logger.d { "Starting LiveRamp envelope collection (placement ID: $placementId, identifier: $identifier${origin?.let { ", origin override: $it" } ?: ""})" }

        // Invalidate the cache when the identifier changes.
        val newIdentifierKey = identifier.cacheKey
        // Envelopes stored by setPublisherProvidedEnvelope carry the publisher-provided key, so
        // they are discarded here unless the new identifier's cacheKey happens to equal that key.
        if (LiveRampEnvelopeStore.identifierKey != null && LiveRampEnvelopeStore.identifierKey != newIdentifierKey) {
            Logger.d { "LiveRamp identifier changed, discarding cached envelopes" }
            clearStoredEnvelopes()
        } else if (LiveRampEnvelopeStore.hasEnvelopes) {
            Logger.d { "LiveRamp identifier unchanged, keeping cached envelopes" }
        }

        this.placementId = placementId
        this.identifier = identifier
        // A blank or whitespace-only origin becomes null, so the origin header falls back to the
        // app's package name.
        this.origin = origin?.trim()?.takeIf { it.isNotEmpty() }
        // Any in-flight request is cancelled and dropped so that its response cannot be stored
        // under the new identifier or placement.
        currentRequest?.cancel()
        currentRequest = null
        optedOut = false
        blockedByErrorCode = null
        // Restarting collection also clears an opt-out, a suspending error code and any pending
        // retry, so it gets a clean first attempt.
        resetRetry()
        active = true
        persistCollectionState()

        checkEnvelopeState()
    }

    /**
     * Stopping always persists active = false, so init will not resume the collection; with
     * clearCache the identifier is forgotten too, so restore finds no hashes to rebuild.
     */
    @Synchronized
    fun stopCollection(clearCache: Boolean) {
        Logger.d { "Stopping LiveRamp envelope collection (clearCache: $clearCache)" }
        active = false
        waitingForConsent = false
        currentRequest?.cancel()
        currentRequest = null
        resetRetry()
        if (clearCache) {
            identifier = null
            origin = null
            clearStoredEnvelopes()
        }
        persistCollectionState()
    }

    @Synchronized
    fun setPublisherProvidedEnvelope(envelope: String?, googleEnvelope: String?) {
        // A null envelope only clears the store and leaves the collection state untouched; the
        // listener is notified only if envelopes were present.
        if (envelope == null) {
            Logger.d { "Clearing stored LiveRamp envelopes" }
            clearStoredEnvelopes()
            return
        }

        if (active) {
            Logger.w { "Publisher-provided LiveRamp envelope set while AATKit envelope collection is active, replacing the collected envelopes" }
        }

        // 19 is the primary envelope type, 27 the Google envelope type
        val envelopes = mutableMapOf(LiveRampEnvelopeStore.TYPE_ENVELOPE to envelope)
        if (googleEnvelope != null) {
            envelopes[LiveRampEnvelopeStore.TYPE_GOOGLE_ENVELOPE] = googleEnvelope
        }
        // Collection is not stopped here, so an active collection later treats these envelopes as
        // its cache, refreshing them once they are stale.
        LiveRampEnvelopeStore.store(envelopes, PUBLISHER_PROVIDED_IDENTIFIER_KEY)
        Logger.i { "Publisher-provided LiveRamp envelope stored (with Google envelope: ${googleEnvelope != null})" }
        notifyEnvelopeChanged()
    }

    /**
     * Reading an envelope past its 15-day TTL clears the store, which also sends a null envelope
     * to InMobi, Prebid and the listener.
     */
    @Synchronized
    fun getEnvelope(): LiveRampEnvelope? {
        if (!LiveRampEnvelopeStore.hasEnvelopes) {
            Logger.v { "No LiveRamp envelope available" }
            return null
        }

        if (isExpired()) {
            Logger.d { "Cached LiveRamp envelopes expired" }
            clearStoredEnvelopes()
            return null
        }

        return currentEnvelope()
    }

    @Synchronized
    fun setListener(listener: LiveRampEnvelopeListener?) {
        Logger.v { if (listener != null) "LiveRamp envelope listener set" else "LiveRamp envelope listener removed" }
        this.listener = listener
    }

    /**
     * Besides re-checking, a consent change is the only thing that lifts a 451 suspension; the
     * other suspension codes stay in place.
     */
    @Synchronized
    fun onConsentChanged() {
        if (active) {
            Logger.v { "Consent changed, checking LiveRamp envelope state" }
        }
        if (blockedByErrorCode == HTTP_UNAVAILABLE_FOR_LEGAL_REASONS) {
            Logger.d { "LiveRamp consent error (451) cleared after consent change" }
            blockedByErrorCode = null
        }
        onCollectionTrigger()
    }

    /**
     * With clearPersistedState false, the saved settings and stored envelopes stay in place, but
     * all in-memory state, the listener, the URL override and the lifecycle registration are
     * dropped.
     */
    @Synchronized
    fun reset(clearPersistedState: Boolean = true) {
        active = false
        waitingForConsent = false
        currentRequest?.cancel()
        currentRequest = null
        resetRetry()
        if (clearPersistedState) {
            SharedPreferencesHelper.remove(COLLECTION_STATE_SHARED_PREFERENCES_KEY)
            LiveRampEnvelopeStore.clear()
        }
        LiveRampEnvelopeStore.invalidateForTesting()
        identifier = null
        origin = null
        placementId = 0
        listener = null
        optedOut = false
        blockedByErrorCode = null
        apiBaseUrl = null
        if (lifecycleListenerRegistered) {
            LifecycleHelper.removeListener(lifecycleListener)
            lifecycleListenerRegistered = false
        }
    }

    @Synchronized
    private fun onCollectionTrigger() {
        if (!active) return
        checkEnvelopeState()
    }

    @Synchronized
    private fun checkEnvelopeState() {
        if (!active) return
        if (optedOut) {
            Logger.v { "Skipping LiveRamp envelope check - user opted out" }
            return
        }
        if (blockedByErrorCode != null) {
            Logger.v { "Skipping LiveRamp envelope check - collection suspended after response code $blockedByErrorCode" }
            return
        }
        if (currentRequest != null) {
            Logger.v { "Skipping LiveRamp envelope check - a request is already in flight" }
            return
        }

        // This call must come before the waitingForConsent test because it is what sets that flag;
        // a null result with the flag clear just means no consent parameters are sent.
        val consentParams = resolveConsentParams()
        if (waitingForConsent) return

        val now = System.currentTimeMillis()
        // Branches are checked in order: an empty store fetches, an expired one is cleared and
        // fetched again, a store whose last refresh is 30 minutes old or more is refreshed, and
        // anything else is left alone.
        when {
            !LiveRampEnvelopeStore.hasEnvelopes -> {
                Logger.d { "No cached LiveRamp envelopes, requesting fresh ones" }
                fetchEnvelope(consentParams)
            }
            isExpired() -> {
                Logger.d { "Cached LiveRamp envelopes expired (age: ${formatDuration(now - LiveRampEnvelopeStore.createdAt)}), requesting fresh ones" }
                clearStoredEnvelopes()
                fetchEnvelope(consentParams)
            }
            now - LiveRampEnvelopeStore.lastRefreshTime >= REFRESH_STALENESS_THRESHOLD -> {
                Logger.d { "Cached LiveRamp envelopes are stale (last refresh: ${formatDuration(now - LiveRampEnvelopeStore.lastRefreshTime)} ago)" }
                refreshEnvelope(consentParams)
            }
            else -> {
                Logger.v { "Cached LiveRamp envelopes are up to date (age: ${formatDuration(now - LiveRampEnvelopeStore.createdAt)}, last refresh: ${formatDuration(now - LiveRampEnvelopeStore.lastRefreshTime)} ago)" }
            }
        }
    }

    /**
     * Returns the consent params for a LiveRamp request, `null` if there's no consent signal to send, or `null` along
     * with setting the [waitingForConsent] flag when GDPR applies but there's no TCF v2 consent string or no consent
     * for LiveRamp yet.
     */
    private fun resolveConsentParams(): ConsentParams? {
        // When GDPR applies, a request goes out only with a version 2 TCF string whose vendor
        // consents include vendor 97; otherwise the check waits.
        if (ConsentHelper.isConsentRequired()) {
            val tcfConsentString = ConsentHelper.consentString
            if (tcfConsentString != null && ConsentHelper.consentStringVersion == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
                val context = applicationRef?.get()
                // The TCF reader needs a Context, so before init (or after the Application is
                // collected) this also counts as missing consent.
                if (context != null && TCF2ConsentReader(context).consentForVendor(LIVERAMP_TCF_VENDOR_ID)) {
                    waitingForConsent = false
                    Logger.v { "Using the TCF consent string for LiveRamp requests (ct=4)" }
                    return ConsentParams(CONSENT_TYPE_TCF_V2, tcfConsentString)
                }
                Logger.d { "LiveRamp envelope collection is waiting for consent for LiveRamp (TCF vendor $LIVERAMP_TCF_VENDOR_ID)" }
                waitingForConsent = true
                return null
            }
            Logger.d { "LiveRamp envelope collection is waiting for a TCF v2 consent string" }
            waitingForConsent = true
            return null
        }
        // Without GDPR the wait is lifted, and the US privacy string is attached if there is one;
        // a request is sent either way.
        waitingForConsent = false
        ConsentHelper.ccpaConsentString?.let {
            Logger.v { "Using the US privacy string for LiveRamp requests (ct=3)" }
            return ConsentParams(CONSENT_TYPE_US_PRIVACY, it)
        }
        Logger.v { "No consent signal will be sent with LiveRamp requests (GDPR not required, no US privacy string)" }
        return null
    }

    private fun fetchEnvelope(consentParams: ConsentParams?) {
        // No identifier means there is nothing to look up, so the check ends without a request and
        // without a retry.
        val identifier = identifier ?: return
        val uriBuilder = Uri.parse("$apiBaseUrl/envelope").buildUpon()
            .appendQueryParameter("pid", placementId.toString())
        // Each hash adds its own it/iv pair, so an identifier with two hashes produces
        // it=…&iv=…&it=…&iv=… in that order.
        identifier.hashes.forEach { hash ->
            uriBuilder.appendQueryParameter("it", hash.type.toString())
            uriBuilder.appendQueryParameter("iv", hash.value)
        }

        Logger.d { "Requesting LiveRamp envelope (placement ID: $placementId, identifier: $identifier)" }
        sendRequest(uriBuilder, consentParams, fetchListener)
    }

    /**
     * A refresh sends the stored primary envelope instead of the identifier hashes; if only other
     * envelope types are stored, it falls back to a full fetch.
     */
    private fun refreshEnvelope(consentParams: ConsentParams?) {
        val primaryEnvelope = LiveRampEnvelopeStore.getEnvelope(LiveRampEnvelopeStore.TYPE_ENVELOPE)
        if (primaryEnvelope == null) {
            // Fall back to a fresh fetch
            Logger.d { "No primary LiveRamp envelope to refresh, requesting a fresh one instead" }
            fetchEnvelope(consentParams)
            return
        }

        val uriBuilder = Uri.parse("$apiBaseUrl/envelope/refresh").buildUpon()
            .appendQueryParameter("pid", placementId.toString())
            .appendQueryParameter("it", "19")
            .appendQueryParameter("iv", primaryEnvelope)

        Logger.d { "Refreshing LiveRamp envelope" }
        sendRequest(uriBuilder, consentParams, refreshListener)
    }

    /**
     * Consent parameters and atype are appended after the path-specific parameters, so they come
     * last in every URL.
     */
    private fun sendRequest(uriBuilder: Uri.Builder, consentParams: ConsentParams?, requestListener: GetRequest.GetRequestStatusListener) {
        val application = applicationRef?.get()
        // A missing Application drops the request without setting currentRequest or scheduling a
        // retry, so the next trigger simply tries again.
        if (application == null) {
            Logger.w { "LiveRamp request skipped, AATKit is not initialized" }
            return
        }

        if (consentParams != null) {
            uriBuilder.appendQueryParameter("ct", consentParams.consentType)
            uriBuilder.appendQueryParameter("cv", consentParams.consentValue)
        }
        uriBuilder.appendQueryParameter("atype", APPLICATION_TYPE)

        val originHeader = originHeaderValue(application.packageName)
        Logger.v { "Using origin $originHeader for the LiveRamp request" }

        // The new request is kept in currentRequest, which blocks further checks until one of the
        // handlers clears it or it is cancelled.
        currentRequest = GetRequest(
            uriBuilder.build().toString(),
            null,
            requestListener,
            headerFields = mapOf(
                "origin" to originHeader,
                "accept" to "application/json"
            )
        )
    }

    private fun originHeaderValue(packageName: String): String {
        val originHost = origin ?: packageName
        return if (originHost.startsWith("http://", ignoreCase = true) || originHost.startsWith("https://", ignoreCase = true)) {
            originHost
        } else {
            "https://$originHost"
        }
    }

    @Synchronized
    private fun handleFetchResponse(response: String) {
        // The request is cleared before the active test, so a response that arrives after
        // stopCollection still frees the in-flight slot.
        currentRequest = null
        if (!active) return

        // A body with no usable envelopes counts as a transient failure and goes into the backoff,
        // just like a network error.
        val newEnvelopes = parseEnvelopes(response)
        if (newEnvelopes == null) {
            Logger.e { "Failed to parse LiveRamp envelope response" }
            scheduleRetry()
            return
        }

        // The envelopes are stored under the identifier's cacheKey, which is what startCollection
        // compares against to detect a change of identifier.
        val identifier = identifier ?: return
        LiveRampEnvelopeStore.store(newEnvelopes, identifier.cacheKey)
        resetRetry()
        Logger.i { "LiveRamp envelopes obtained (types: ${newEnvelopes.keys})" }
        notifyEnvelopeChanged()
    }

    @Synchronized
    private fun handleFetchResponseCode(responseCode: Int) {
        currentRequest = null
        if (!active) return

        when {
            // A 204 on a fetch suspends collection and also clears the cache, which notifies
            // listeners with a null envelope.
            responseCode == HttpURLConnection.HTTP_NO_CONTENT -> {
                Logger.i { "LiveRamp reported an opted-out user, envelope collection is suspended" }
                optedOut = true
                clearStoredEnvelopes()
            }
            responseCode in permanentErrorCodes -> handlePermanentError(responseCode)
            else -> handleTransientError()
        }
    }

    @Synchronized
    private fun handleRefreshResponse(response: String) {
        currentRequest = null
        if (!active) return

        val refreshedEnvelopes = parseEnvelopes(response)
        if (refreshedEnvelopes == null) {
            Logger.e { "Failed to parse LiveRamp envelope refresh response" }
            scheduleRetry()
            return
        }

        // Refreshed envelopes go through updateAfterRefresh instead of store, which keeps the
        // identifier key that was saved when the envelopes were fetched.
        LiveRampEnvelopeStore.updateAfterRefresh(refreshedEnvelopes)
        resetRetry()
        Logger.d { "LiveRamp envelopes refreshed (types: ${refreshedEnvelopes.keys}), expiration reset" }
        notifyEnvelopeChanged()
    }

    @Synchronized
    private fun handleRefreshResponseCode(responseCode: Int) {
        currentRequest = null
        if (!active) return

        when {
            responseCode == HttpURLConnection.HTTP_NO_CONTENT -> {
                // The stored envelope expired, the cached envelopes are no longer valid
                Logger.d { "LiveRamp envelope expired on refresh, requesting a fresh one" }
                clearStoredEnvelopes()
                // The check runs again at once: currentRequest is already null and the store is
                // now empty, so it goes straight to a fresh fetch with new consent parameters.
                checkEnvelopeState()
            }
            responseCode in permanentErrorCodes -> handlePermanentError(responseCode)
            else -> handleTransientError()
        }
    }

    /**
     * Callers have already cleared currentRequest; this only records the code, so
     * checkEnvelopeState skips every later check and no retry is scheduled.
     */
    private fun handlePermanentError(responseCode: Int) {
        val reason = when (responseCode) {
            HttpURLConnection.HTTP_BAD_REQUEST -> "bad request - check the LiveRamp placement ID"
            HttpURLConnection.HTTP_UNAUTHORIZED -> "origin not approved - check the bundle ID configured in LiveRamp Console"
            HttpURLConnection.HTTP_FORBIDDEN -> "endpoint not configured for this placement"
            HTTP_UNAVAILABLE_FOR_LEGAL_REASONS -> "disallowed country or invalid consent string"
            else -> "unexpected error"
        }
        Logger.e { "LiveRamp request failed with response code $responseCode ($reason), envelope collection is suspended" }
        // Suspend collection: a 451 is cleared once consent changes, any other code by a new collection start or a reset.
        blockedByErrorCode = responseCode
    }

    /**
     * This clears currentRequest itself because transport errors reach it directly from the
     * listeners, without going through a response-code handler.
     */
    @Synchronized
    private fun handleTransientError() {
        currentRequest = null
        if (!active) return
        Logger.w { "LiveRamp request failed, will retry" }
        scheduleRetry()
    }

    private fun scheduleRetry() {
        // Nothing is scheduled after collection stops, and while a retry is pending a second
        // failure neither queues another run nor doubles the delay again.
        if (!active || retryRunnable != null) return
        val delay = retryDelay
        // The current delay is used now and the doubled one is saved for next time, so the first
        // failure waits 30 s and a failure after that retry waits 60 s.
        retryDelay = min(retryDelay * 2, MAX_RETRY_DELAY)
        retryRunnable = Runnable {
            // The Runnable runs on the main looper, outside any @Synchronized method, so it takes
            // the object monitor itself before touching state.
            synchronized(this@LiveRampManager) {
                retryRunnable = null
                checkEnvelopeState()
            }
        }.also {
            handler.postDelayed(it, delay)
        }
        Logger.d { "Next LiveRamp request attempt in ${delay / 1000} seconds" }
    }

    /**
     * Called after every success and every restart, so the next failure starts again at 30 s; it
     * also removes a retry that was posted but has not run yet.
     */
    private fun resetRetry() {
        retryRunnable?.let { handler.removeCallbacks(it) }
        retryRunnable = null
        retryDelay = INITIAL_RETRY_DELAY
    }

    private fun clearStoredEnvelopes() {
        val hadEnvelopes = LiveRampEnvelopeStore.hasEnvelopes
        LiveRampEnvelopeStore.clear()
        // Notifications are sent only when something was actually removed, so clearing an empty
        // store fires no null update.
        if (hadEnvelopes) {
            Logger.d { "Cached LiveRamp envelopes cleared" }
            notifyEnvelopeChanged()
        }
    }

    /**
     * A Google envelope without a primary one gives no result, since the primary envelope is
     * required.
     */
    private fun currentEnvelope(): LiveRampEnvelope? {
        val primaryEnvelope = LiveRampEnvelopeStore.getEnvelope(LiveRampEnvelopeStore.TYPE_ENVELOPE) ?: return null
        val googleEnvelope = LiveRampEnvelopeStore.getEnvelope(LiveRampEnvelopeStore.TYPE_GOOGLE_ENVELOPE)
        return LiveRampEnvelope(primaryEnvelope, googleEnvelope)
    }

    /**
     * Age is measured from createdAt, not from lastRefreshTime; a store aged 15 days and 1 ms is
     * expired.
     */
    private fun isExpired(): Boolean {
        return System.currentTimeMillis() - LiveRampEnvelopeStore.createdAt > ENVELOPE_TTL
    }

    /**
     * Only the two largest units are shown: 90,061,000 ms is 1 day 1 h 1 min 1 s and gives "1d
     * 1h", while 45,000 ms gives "45s".
     */
    private fun formatDuration(durationMillis: Long): String {
        val days = TimeUnit.MILLISECONDS.toDays(durationMillis)
        val hours = TimeUnit.MILLISECONDS.toHours(durationMillis) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60
        return when {
            days > 0 -> "${days}d ${hours}h"
            hours > 0 -> "${hours}h ${minutes}m"
            minutes > 0 -> "${minutes}m"
            else -> "${seconds}s"
        }
    }

    /**
     * Each consumer is updated inside its own try block, so an exception from one SDK does not
     * stop the others or the listener from being updated.
     */
    private fun notifyEnvelopeChanged() {
        val envelope = currentEnvelope()
        // InMobi is only called when its SDK is present; Prebid is called unconditionally, and any
        // throwable, including a missing class, is caught and logged.
        if (SupportedNetworks.hasSDKForNetwork(AdNetwork.INMOBI)) {
            try {
                InMobiHelper.updateLiveRampEnvelope(envelope?.envelope)
            } catch (exception: Throwable) {
                Logger.e { "Exception when passing the LiveRamp envelope to InMobi: $exception" }
            }
        }
        try {
            PrebidHelper.updateLiveRampEnvelope(envelope?.envelope)
        } catch (exception: Throwable) {
            Logger.e { "Exception when passing the LiveRamp envelope to Prebid: $exception" }
        }
        // The envelope is read under the caller's lock, but the listener is read only when the
        // posted block runs, so a listener removed in between is not called.
        handler.post {
            val currentListener = synchronized(this@LiveRampManager) { listener }
            if (currentListener != null) {
                Logger.v { "Notifying LiveRamp envelope listener (envelope available: ${envelope != null})" }
                currentListener.onLiveRampEnvelopeChanged(envelope)
            }
        }
    }

    /**
     * Expects a top-level "envelopes" array of objects with integer "type" and string "value"; a
     * missing array, or an array with no usable entry, yields null.
     */
    private fun parseEnvelopes(response: String): Map<Int, String>? {
        return try {
            val envelopesJson = JSONObject(response).optJSONArray("envelopes") ?: return null
            val envelopes = mutableMapOf<Int, String>()
            for (index in 0 until envelopesJson.length()) {
                val envelopeJson = envelopesJson.optJSONObject(index) ?: continue
                // Entries without a non-negative type or with an empty value are skipped; when two
                // entries have the same type, the later one replaces the earlier.
                val type = envelopeJson.optInt("type", -1)
                val value = envelopeJson.optString("value")
                if (type >= 0 && value.isNotEmpty()) {
                    envelopes[type] = value
                }
            }
            if (envelopes.isEmpty()) null else envelopes
        } catch (exception: JSONException) {
            Logger.e(throwable = exception) { "Failed to parse LiveRamp response as JSON" }
            null
        }
    }

    /**
     * A null origin is left out by putOpt, so restore reads it back as an empty string and turns
     * that into null.
     */
    private fun persistCollectionState() {
        try {
            val hashesJson = JSONArray()
            identifier?.hashes?.forEach { hash ->
                hashesJson.put(JSONObject().put(JSON_HASH_TYPE, hash.type).put(JSON_HASH_VALUE, hash.value))
            }
            val stateJson = JSONObject()
                .put(JSON_PLACEMENT_ID, placementId)
                .put(JSON_ACTIVE, active)
                .putOpt(JSON_ORIGIN, origin)
                .put(JSON_HASHES, hashesJson)
            SharedPreferencesHelper.write(COLLECTION_STATE_SHARED_PREFERENCES_KEY, stateJson.toString())
        } catch (exception: JSONException) {
            Logger.e(throwable = exception) { "Failed to persist LiveRamp collection state" }
        }
    }

    /**
     * Missing or invalid state leaves all fields at their current values; a JSON error is only
     * logged.
     */
    private fun restoreCollectionState() {
        val stateString = SharedPreferencesHelper.read(COLLECTION_STATE_SHARED_PREFERENCES_KEY, null) ?: return
        try {
            val stateJson = JSONObject(stateString)
            val hashes = mutableListOf<LiveRampIdentifier.Hash>()
            val hashesJson = stateJson.optJSONArray(JSON_HASHES)
            if (hashesJson != null) {
                for (index in 0 until hashesJson.length()) {
                    val hashJson = hashesJson.optJSONObject(index) ?: continue
                    val type = hashJson.optInt(JSON_HASH_TYPE, -1)
                    val value = hashJson.optString(JSON_HASH_VALUE)
                    // Hashes are filtered with the same rules parseEnvelopes applies to envelopes.
                    if (type >= 0 && value.isNotEmpty()) {
                        hashes.add(LiveRampIdentifier.Hash(type, value))
                    }
                }
            }
            val restoredIdentifier = LiveRampIdentifier.fromHashes(hashes)
            // State is restored only if it was saved as active and the surviving hashes still
            // produce an identifier; otherwise the collection stays off.
            if (stateJson.optBoolean(JSON_ACTIVE, false) && restoredIdentifier != null) {
                placementId = stateJson.optInt(JSON_PLACEMENT_ID, 0)
                identifier = restoredIdentifier
                origin = stateJson.optString(JSON_ORIGIN).takeIf { it.isNotEmpty() }
                active = true
            }
        } catch (exception: JSONException) {
            Logger.e(throwable = exception) { "Failed to restore LiveRamp collection state" }
        }
    }

    /**
     * Carries the ct and cv query values that sendRequest appends to the request.
     */
    private class ConsentParams(val consentType: String, val consentValue: String)
}
