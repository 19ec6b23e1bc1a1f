/*
 * Loads rules documents and delivers each parsed one to the listener. start picks the source from
 * the cache state: fresh cache first, otherwise the initial rules and then a download. Each
 * download runs a GetRequest on a background thread and posts its outcome through the main-thread
 * handler. The outcome is a server success, a fallback to the cache if no rules were obtained yet,
 * or the unknown-bundle callback. obtainedAny and stopped are shared by all of these paths, and
 * after stop nothing more is downloaded or delivered.
 */
package com.taltator.addapptr.internal.config

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.MediationType
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import org.json.JSONObject

/**
 * Gets the rules (which network serves which placement) from the rules server, the cache or the
 * configuration's initial rules, and hands each rules document to its listener on the main thread.
 *
 * The server is reached at [rulesUrl]: the system property `aatkit.rulesUrl` when set.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class ConfigDownloader(
    private val shouldCacheRules: Boolean,
    private val initialRules: String?,
    private val listener: Listener
) {
    /**
     * Both callbacks run on the main thread.
     */
    interface Listener {
        /**
         * fromTheServer is false for rules taken from the cache or the initial rules.
         */
        fun onRulesObtained(config: Config, options: Map<String, String>, fromTheServer: Boolean)
        /**
         * Called when the server answers 404 for this app's bundle.
         */
        fun onUnknownBundleId()
    }

    /**
     * GetRequest reports on a background thread; every outcome is posted through this handler so
     * listener calls happen on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * At most one download is in flight; a new one cancels the previous request.
     */
    private var request: GetRequest? = null
    /**
     * Set once any rules, from any source, have reached the listener; after that a failed download
     * no longer falls back to the cache.
     */
    private var obtainedAny = false
    private var stopped = false

    /**
     * Cached rules younger than 36 h are used without asking the server; older ones only when the
     * server can't be reached, and after 14 days not at all. Initial rules stand in until the
     * first rules arrive.
     */
    fun start() {
        if (stopped) return
        // With caching off the state is USE_API_ONLY, so the cache is never read or used as a
        // fallback.
        val state = if (shouldCacheRules) ConfigCacheManager.getTimeStampRules() else ConfigCacheManager.ConfigCacheState.USE_API_ONLY
        // Fresh cached rules that parse end start here; if they are missing or fail to parse, the
        // initial rules and the download follow.
        if (state == ConfigCacheManager.ConfigCacheState.USE_CACHE_FIRST && useRules(ConfigCacheManager.readCacheRules(), false)) {
            return
        }
        // Initial rules that parse set obtainedAny, so a later failed download will not replace
        // them with cached rules.
        initialRules?.let { useRules(it, false) }
        // Only the USE_API_FIRST state allows the cache as a fallback for this download.
        download(state == ConfigCacheManager.ConfigCacheState.USE_API_FIRST)
    }

    /**
     * Asks the server again now, e.g. after the consent changed.
     */
    fun forceReload() {
        // Unlike start, this ignores the cache's age: with caching on, the cache is always the
        // fallback.
        download(shouldCacheRules)
    }

    fun stop() {
        stopped = true
        request?.cancel()
        request = null
        // Drops results already posted but not yet run, so the listener hears nothing after stop.
        handler.removeCallbacksAndMessages(null)
    }

    private fun download(cacheIsFallback: Boolean) {
        if (stopped) return
        // The earlier request is cancelled so its late answer cannot overtake this one.
        request?.cancel()
        // This GetRequest constructor sends the request at once on the shared background executor.
        request = GetRequest(rulesUrl, AdRequestParams.rulesRequestParameters(), object : GetRequest.GetRequestStatusListener {
            override fun onGetRequestResponse(response: String) {
                handler.post {
                    // Only rules that parse are cached, and the timestamp is written after them,
                    // which restarts the cache's age.
                    if (useRules(response, true) && shouldCacheRules) {
                        ConfigCacheManager.writeRules(response)
                        ConfigCacheManager.writeTimeStamp()
                    }
                }
            }

            override fun onGetRequestResponseCode(responseCode: Int) {
                handler.post {
                    // A 204 arrives here as well, since GetRequest reports it as a status;
                    // anything but 404 is treated as a failed download.
                    if (responseCode == UNKNOWN_BUNDLE_STATUS) listener.onUnknownBundleId() else fallBack(cacheIsFallback)
                }
            }

            override fun onGetRequestError() {
                handler.post { fallBack(cacheIsFallback) }
            }
        })
    }

    private fun fallBack(cacheIsFallback: Boolean) {
        if (Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, Logger.formatMessage(this, "Could not download rules"))
        }
        // The cache is used only when allowed and when nothing has been delivered yet, so obtained
        // rules are never replaced by cached ones.
        if (cacheIsFallback && !obtainedAny) {
            useRules(ConfigCacheManager.readCacheRules(), false)
        }
    }

    private fun useRules(rules: String?, fromTheServer: Boolean): Boolean {
        // A null source, such as an empty cache, is simply not used.
        rules ?: return false
        // Any parse failure means nothing is delivered and obtainedAny stays unchanged. That
        // covers malformed JSON, a missing required field or an unknown enum name.
        val parsed = try {
            parse(rules)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Rules could not be parsed"), e)
            }
            return false
        }
        obtainedAny = true
        listener.onRulesObtained(parsed.first, parsed.second, fromTheServer)
        return true
    }

    companion object {
        private const val UNKNOWN_BUNDLE_STATUS = 404

        internal val rulesUrl: String
            get() = System.getProperty("aatkit.rulesUrl") ?: "https://rules.aatkit.invalid/rules"

        /**
         * The rules document: {"ads": [entry...], "placements": [settings...], "options": {..}}.
         * An entry names its placement (or none, for every placement), type, network, key,
         * priority and percentage; the rest is optional. The options are strings, e.g.
         * "SHAKEDEBUGFORCE": "Yes", "CONSENTREQUIRED": "Yes" (the server's decision that a
         * ManagedConsent with SERVER_SIDE_CONTROL shows its CMP) and "LOGLOAD": "<address>" (the
         * infeed banners' load calls are logged there, as a "log" query parameter; without it,
         * nothing is logged).
         */
        internal fun parse(rules: String): Pair<Config, Map<String, String>> {
            val json = JSONObject(rules)
            val ads = ArrayList<AdConfig>()
            // A missing "ads" array gives an empty list rather than an error.
            json.optJSONArray("ads")?.let { array ->
                for (i in 0 until array.length()) {
                    val entry = array.getJSONObject(i)
                    ads.add(
                        AdConfig(
                            AdType.valueOf(entry.getString("type")),
                            AdNetwork.valueOf(entry.getString("network")),
                            entry.getString("adId"),
                            entry.optInt("priority", 1),
                            entry.optInt("percentage", 100),
                            entry.optString("placement").ifEmpty { null },
                            entry.optString("bannerSize").ifEmpty { null }?.let { BannerSize.valueOf(it) },
                            MediationType.values().firstOrNull { it.name == entry.optString("mediation") } ?: MediationType.WATERFALL,
                            entry.optDouble("rtaPriceFactor", 1.0),
                            entry.optBoolean("directDeal"),
                            entry.optString("extraInfo").ifEmpty { null },
                            entry.optBoolean("collective"),
                            entry.optBoolean("initial")
                        )
                    )
                }
            }
            val placements = HashMap<String, MutableList<PlacementConfig>>()
            json.optJSONArray("placements")?.let { array ->
                for (i in 0 until array.length()) {
                    val entry = array.getJSONObject(i)
                    val name = entry.getString("name")
                    // A name that appears more than once collects several settings in its list.
                    placements.getOrPut(name) { ArrayList() }.add(
                        PlacementConfig(
                            name,
                            entry.optLong("refreshTime"),
                            entry.optInt("maxImpressionsPerSession"),
                            entry.optInt("maxImpressionsPerHour"),
                            entry.optInt("maxImpressionsPerDay"),
                            entry.optInt("maxImpressionsPerWeek"),
                            entry.optInt("maxImpressionsPerMonth"),
                            entry.optInt("minTimeBetweenImpressions")
                        )
                    )
                }
            }
            val options = HashMap<String, String>()
            // Every key of "options" is copied, and a missing object gives an empty map.
            json.optJSONObject("options")?.let { object_ -> object_.keys().forEach { options[it] = object_.getString(it) } }
            return Pair(Config(ads, placements), options)
        }
    }
}
