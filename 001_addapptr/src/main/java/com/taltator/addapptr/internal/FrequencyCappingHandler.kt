/*
 * Keeps per-placement limits on how often ads may be shown and adspaces counted, reports whether a
 * limit is hit, and reports how long until it lifts. The constructor loads two timestamp lists,
 * displays and adspaces, from SharedPreferences. The lists grow in memory as events are recorded
 * and are written back only in onPause. The session counters live only in memory and are cleared
 * by onResume after more than an hour paused. Every check runs one ordered cap test over a counter
 * and a list, using limits set by applyPlacementConfig, where 0 turns a cap off; reload times feed
 * frequencyCapEndsAfter and the one-minute leeway in canLoadAdsForCache.
 */
package com.taltator.addapptr.internal

import android.text.format.DateUtils
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

/**
 * Frequency capping handler can block opportunity to load new ads for given placement if frequency cap is reached.
 * [placementName] name of the placement.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class FrequencyCappingHandler(val placementName: String) {
    /**
     * Results of the cap check: NONE means no cap is reached, and the others name the first cap
     * found in the order session, hourly, daily, weekly, monthly, minimum gap.
     */
    enum class FrequencyCapType {
        NONE,
        SESSION,
        HOURLY,
        DAILY,
        WEEKLY,
        MONTHLY,
        TIME_BETWEEN_IMPRESSIONS
    }

    // Configuration parameters
    private var maxImpressionsPerSession: Int = 0
    /**
     * As with maxImpressionsPerSession, each limit is off while it is 0, and it stays 0 until
     * applyPlacementConfig supplies a value.
     */
    private var maxImpressionsPerHour: Int = 0
    private var maxImpressionsPerDay: Int = 0
    private var maxImpressionsPerWeek: Int = 0
    private var maxImpressionsPerMonth: Int = 0
    /**
     * Minimum gap in seconds, multiplied by 1000 wherever it is compared with millisecond
     * timestamps; 0 disables it.
     */
    private var minTimeBetweenImpressions: Int = 0

    // Time
    private var timeWhenPaused: Date? = null

    /**
     * Counts shown impressions in the current session and is never persisted, so it starts at 0 in
     * every new handler and after a pause longer than one hour.
     */
    private var impressionsDuringSession: Int = 0

    /**
     * Adspace counterpart of impressionsDuringSession, increased only through
     * onNewAdspaceDuringSession.
     */
    private var adspacesDuringSession: Int = 0
    /**
     * Epoch-millisecond times of shown ads, appended in call order so they ascend; the counting
     * loops scan from the end and stop at the first older entry, so they depend on that order.
     */
    private val displays = ArrayList<Long>()
    /**
     * Epoch-millisecond times recorded by onNewAdspace, checked against the same limits as
     * displays.
     */
    private val adspaces = ArrayList<Long>()

    /**
     * Stored history for placementName is appended here before any event is recorded, which keeps
     * both lists in chronological order.
     */
    init {
        // Load data from SharedPreferences
        initListFromSharedPreferences(displays, SHARED_PREFERENCES_PREFIX_DISPLAYS)
        initListFromSharedPreferences(adspaces, SHARED_PREFERENCES_PREFIX_ADSPACES)
    }

    /**
     * @return type of the reached impression frequency cap, [FrequencyCapType.NONE] if none is reached
     */
    fun getTypeOfImpressionCapReached(): FrequencyCapType {
        // Uses the impression counters; isAdspaceFrequencyCapReached runs the same test on the
        // adspace ones.
        return checkTypeOfFrequencyCapReached(impressionsDuringSession, displays)
    }

    /**
     * Returns the first cap reached, testing in a fixed order so a session cap wins over
     * time-based ones. Example: with maxImpressionsPerHour = 3 and displays 10, 40 and 50 minutes
     * ago, three timestamps are younger than one hour and 3 >= 3, so HOURLY is returned unless the
     * session cap matched first.
     */
    private fun checkTypeOfFrequencyCapReached(
        numOfImpressionDuringSession: Int,
        allEvents: List<Long>
    ): FrequencyCapType {
        if (maxImpressionsPerSession != 0 && numOfImpressionDuringSession >= maxImpressionsPerSession) {
            return FrequencyCapType.SESSION
        }
        if (maxImpressionsPerHour != 0 && countTimestampsYoungerThan(
                ONE_HOUR,
                allEvents
            ) >= maxImpressionsPerHour
        ) {
            return FrequencyCapType.HOURLY
        }
        if (maxImpressionsPerDay != 0 && countTimestampsFromToday(allEvents) >= maxImpressionsPerDay) {
            return FrequencyCapType.DAILY
        }
        if (maxImpressionsPerWeek != 0 && countTimestampsFromWeek(allEvents) >= maxImpressionsPerWeek) {
            return FrequencyCapType.WEEKLY
        }
        if (maxImpressionsPerMonth != 0 && countTimestampsFromMonth(allEvents) >= maxImpressionsPerMonth) {
            return FrequencyCapType.MONTHLY
        }
        // Unlike the counting caps, any single display inside the last minTimeBetweenImpressions
        // seconds blocks; for example, a 30 s gap with a display 10 s ago gives
        // TIME_BETWEEN_IMPRESSIONS.
        if (minTimeBetweenImpressions != 0 && countTimestampsYoungerThan(
                minTimeBetweenImpressions * 1000L,
                allEvents
            ) > 0
        ) {
            return FrequencyCapType.TIME_BETWEEN_IMPRESSIONS
        }
        return FrequencyCapType.NONE
    }

    /**
     * @return true if the impression frequency cap is reached
     */
    val isImpressionFrequencyCapReached: Boolean
        get() {
            val result =
                getTypeOfImpressionCapReached() != FrequencyCapType.NONE
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(this, "isFrequencyCapReached called for placement $placementName, result: $result.")
                )
            }

            return result
        }

    /**
     * Returns true when Frequency Capping handler isn't blocking
     * opportunity to load new ads for given placement, false otherwise.
     */
    fun canLoadAdsForCache(): Boolean {
        // A reached cap still returns true when doesFrequencyCapEndBeforeMinute reports that it
        // lifts in under a minute; otherwise loading is refused.
        if (isImpressionFrequencyCapReached) {
            return if (doesFrequencyCapEndBeforeMinute()) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(
                            this,
                            "Frequency cap reached but remaining time is less than a minute, will proceed loading ads"
                        )
                    )
                }
                true
            } else {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(
                        Log.VERBOSE,
                        Logger.formatMessage(this, "Frequency cap reached, will not load ads")
                    )
                }
                false
            }
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Frequency cap not reached"))
        }
        return true
    }

    /**
     * Recomputes the cap type and its reload time, removes the 0.5 s margin those times include,
     * then compares the result with 60 000 ms. For SESSION or NONE the reload time is 0, so 0 -
     * 500 is below a minute and this returns true.
     */
    private fun doesFrequencyCapEndBeforeMinute(): Boolean {
        val frequencyCapTypeReached =
            checkTypeOfFrequencyCapReached(impressionsDuringSession, displays)
        val frequencyCapTillReload =
            calculateTimeTillReloadAfterFrequencyCap(frequencyCapTypeReached) - RELOAD_DELAY_EXTRA_MARGIN
        return frequencyCapTillReload < MILLISECONDS_IN_MINUTE
    }

    /**
     * @return the amount of time that need to pass till frequency cap is reset in milliseconds,
     * null otherwise.
     */
    fun frequencyCapEndsAfter(): Long? {
        val frequencyCapTypeReached =
            checkTypeOfFrequencyCapReached(impressionsDuringSession, displays)
        val frequencyCapTillReload =
            calculateTimeTillReloadAfterFrequencyCap(frequencyCapTypeReached)

        // Non-positive values become null; these come from NONE, from SESSION, or when no display
        // remains inside the window.
        return if (frequencyCapTillReload > 0) {
            frequencyCapTillReload
        } else {
            null
        }
    }

    /**
     * Runs the same ordered check as for impressions, but over adspacesDuringSession and the
     * adspaces list, still using the impression limits.
     */
    fun isAdspaceFrequencyCapReached(): Boolean {
        return checkTypeOfFrequencyCapReached(adspacesDuringSession, adspaces) != FrequencyCapType.NONE
    }

    fun onNewImpressionDuringSession() {
        ++impressionsDuringSession
    }

    fun onNewAdspaceDuringSession() {
        ++adspacesDuringSession
    }

    /**
     * Stores the current wall-clock time; only handleAdShown calls this, pairing it with the
     * session counter.
     */
    private fun onNewDisplay() {
        displays.add(Date().time)
    }

    /**
     * Records only the timestamp; the session count is raised separately through
     * onNewAdspaceDuringSession.
     */
    fun onNewAdspace() {
        adspaces.add(Date().time)
    }

    fun handleAdShown() {
        onNewImpressionDuringSession()
        onNewDisplay()
    }

    fun onResume() {
        val now = Date()
        // Session counters reset only after a recorded pause longer than one hour; a resume before
        // any pause changes nothing.
        if (timeWhenPaused != null && now.time - timeWhenPaused!!.time > ONE_HOUR) {
            impressionsDuringSession = 0
            adspacesDuringSession = 0
        }
    }

    /**
     * Saves the pause time for onResume, then persists both full timestamp lists as JSON arrays
     * under their prefix plus placementName; session counters are not saved.
     */
    fun onPause() {
        timeWhenPaused = Date()

        val displaysArray = JSONArray(displays)
        val adspacesArray = JSONArray(adspaces)

        SharedPreferencesHelper.write(
            SHARED_PREFERENCES_PREFIX_DISPLAYS + placementName,
            displaysArray.toString()
        )
        SharedPreferencesHelper.write(
            SHARED_PREFERENCES_PREFIX_ADSPACES + placementName,
            adspacesArray.toString()
        )
    }

    /**
     * Retrieves from [PlacementConfig] maximum number of impressions
     * allowed for various periods of time for this placement.
     */
    fun applyPlacementConfig(placementConfig: PlacementConfig?) {
        // A null config turns every cap off by zeroing all six limits.
        if (placementConfig != null) {
            maxImpressionsPerSession = placementConfig.maxImpressionsPerSession
            maxImpressionsPerDay = placementConfig.maxImpressionsPerDay
            maxImpressionsPerHour = placementConfig.maxImpressionsPerHour
            maxImpressionsPerWeek = placementConfig.maxImpressionsPerWeek
            maxImpressionsPerMonth = placementConfig.maxImpressionPerMonth
            minTimeBetweenImpressions = placementConfig.minTimeBetweenImpressions
        } else {
            maxImpressionsPerSession = 0
            maxImpressionsPerDay = 0
            maxImpressionsPerHour = 0
            minTimeBetweenImpressions = 0
            maxImpressionsPerWeek = 0
            maxImpressionsPerMonth = 0
        }
    }

    /**
     * Counts from the newest entry backwards and stops at the first one not on the current local
     * day, so with ascending timestamps it counts today's events; an empty list gives 0.
     */
    private fun countTimestampsFromToday(timestamps: List<Long>): Int {
        var today = 0
        for (i in timestamps.indices.reversed()) {
            if (DateUtils.isToday(timestamps[i])) {
                today++
            } else {
                break
            }
        }
        return today
    }

    private fun countTimestampsYoungerThan(milliseconds: Long, timestamps: List<Long>): Int {
        return countTimestampsAfter(Date().time - milliseconds, timestamps)
    }

    /**
     * Counts trailing entries at or after the threshold, including one equal to it, and stops at
     * the first earlier entry. Example: [100, 200, 300] with threshold 200 gives 2.
     */
    private fun countTimestampsAfter(timestampInMilliseconds: Long, timestamps: List<Long>): Int {
        var count = 0
        for (i in timestamps.indices.reversed()) {
            if (timestamps[i] < timestampInMilliseconds) {
                break
            }
            ++count
        }
        return count
    }

    @VisibleForTesting
    fun countTimestampsFromMonth(list: List<Long>, now: Date = Date()): Int {
        // Moves now to 00:00:00 on day 1 of its month, so the count covers events since the month
        // began.
        val calendar = Calendar.getInstance(Locale.FRANCE)
        calendar.time = now
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        return countTimestampsAfter(calendar.time.time, list)
    }

    @VisibleForTesting
    fun countTimestampsFromWeek(list: List<Long>, now: Date = Date()): Int {
        // The French locale makes Monday the first day of the week, so setting DAY_OF_WEEK to 2
        // (Calendar.MONDAY) moves back to this week's Monday rather than forward.
        val calendar = Calendar.getInstance(Locale.FRANCE)
        calendar.time = now
        calendar[Calendar.DAY_OF_WEEK] = 2
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        return countTimestampsAfter(calendar.time.time, list)
    }

    /**
     * Builds a new snapshot of the six configured limits on every access.
     */
    val debugInfo: PlacementDebugInfo.FrequencyCappingDebugInfo?
        get() = PlacementDebugInfo.FrequencyCappingDebugInfo(
            maxImpressionsPerSession, maxImpressionsPerHour,
            maxImpressionsPerDay, maxImpressionsPerWeek, maxImpressionsPerMonth, minTimeBetweenImpressions
        )

    //region Time till reload after frequency cap

    /**
     * @param type Type of reached frequency cap.
     * @param now Date on which logic will be checked, if not provided
     * current time will be used.
     * @return Returns 0 if frequencyCapType is unhandled, otherwise
     * time in milliseconds till reload after reaching frequency cap.
     */
    fun calculateTimeTillReloadAfterFrequencyCap(
        type: FrequencyCapType,
        now: Date = Date()
    ): Long {
        // HOURLY and TIME_BETWEEN_IMPRESSIONS depend on the displays list, and the calendar caps
        // depend only on now; SESSION and NONE reach the else branch and yield 0.
        when (type) {
            FrequencyCapType.HOURLY -> return timeTillReloadAfterFrequencyCap(
                ONE_HOUR,
                displays,
                now.time
            )
            FrequencyCapType.DAILY -> return calculateTimeTillTomorrow(now)
            FrequencyCapType.WEEKLY -> return calculateTimeTillNextWeek(now)
            FrequencyCapType.MONTHLY -> return calculateTimeTillNextMonth(now)
            FrequencyCapType.TIME_BETWEEN_IMPRESSIONS -> {
                // The setting is in seconds; for example, 30 becomes 30 000 ms.
                val minTimeBetweenImpressionsInMs = minTimeBetweenImpressions * 1000L
                return timeTillReloadAfterFrequencyCap(
                    minTimeBetweenImpressionsInMs,
                    displays,
                    now.time
                )
            }
            else -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(
                            this,
                            "Cannot calculate time for reload after " +
                                    "reaching frequency cap, unhandled cap type: $type"
                        )
                    )
                }
                return 0
            }
        }
    }

    /**
     * Walks the in-window events from newest to oldest and overwrites the result each time, so it
     * ends with the time until the oldest in-window event ages out, plus 0.5 s. Example: a
     * one-hour window with displays 10 and 50 minutes ago gives 10 minutes + 500 ms; with no event
     * in the window the result stays 0.
     */
    private fun timeTillReloadAfterFrequencyCap(
        maxImpressionPeriod: Long,
        events: List<Long>,
        referenceTime: Long
    ): Long {
        var timeTillReload: Long = 0
        val allowedEventsMinimumTime = referenceTime - maxImpressionPeriod
        for (i in events.indices.reversed()) {
            val eventTime = events[i]
            if (eventTime < allowedEventsMinimumTime) {
                break
            } else {
                timeTillReload = eventTime - allowedEventsMinimumTime + RELOAD_DELAY_EXTRA_MARGIN
            }
        }
        return timeTillReload
    }

    /**
     * Example: 31 January 10:00 becomes the end of February after the add, then 1 February
     * 00:00:00, and the result is the gap until then plus 0.5 s.
     */
    private fun calculateTimeTillNextMonth(date: Date): Long {
        val calendar = Calendar.getInstance(Locale.FRANCE)
        calendar.time = date
        calendar.add(Calendar.MONTH, 1)
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        val nextMonth = calendar.time

        return nextMonth.time - date.time + RELOAD_DELAY_EXTRA_MARGIN
    }

    /**
     * Example: Wednesday 15:00 goes back to Monday 00:00:00 of the same week and then forward one
     * week, giving 4 days 9 hours plus 0.5 s.
     */
    private fun calculateTimeTillNextWeek(date: Date): Long {
        val calendar = Calendar.getInstance(Locale.FRANCE)
        calendar.time = date
        // Set calendar to Monday at 00:00:00
        calendar[Calendar.DAY_OF_WEEK] = 2
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        calendar.add(Calendar.WEEK_OF_YEAR, 1)
        val nextWeek = calendar.time

        return nextWeek.time - date.time + RELOAD_DELAY_EXTRA_MARGIN
    }

    /**
     * Example: 22:30 becomes 22:30 the next day, then that day's midnight, giving 1.5 hours plus
     * 0.5 s.
     */
    private fun calculateTimeTillTomorrow(date: Date): Long {
        val calendar = Calendar.getInstance(Locale.FRANCE)
        calendar.time = date
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        val tomorrow = calendar.time

        return tomorrow.time - date.time + RELOAD_DELAY_EXTRA_MARGIN
    }

    //endregion

    private fun initListFromSharedPreferences(
        list: MutableList<Long>,
        sharedPreferencesPrefix: String
    ) {
        // Missing data yields null, and malformed JSON is logged and also treated as null, so the
        // list is left unchanged.
        val json: JSONArray? = try {
            val jsonContent = SharedPreferencesHelper.read(
                sharedPreferencesPrefix + placementName, null
            )
            jsonContent?.let {
                JSONArray(it)
            }
        } catch (e: JSONException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Error reading JSON array: " + e.message)
                )
            }
            null
        }

        if (json != null) {
            // Remove old events
            val oldestAllowedTimestamp = Date().time - ONE_MONTH
            for (i in 0 until json.length()) {
                if (!json.isNull(i)) {
                    val timestamp = json.optLong(i)
                    if (timestamp > oldestAllowedTimestamp) {
                        list.add(timestamp)
                    }
                }
            }
        }
    }

    /**
     * Storage keys are a prefix plus placementName, so handlers with the same placement name read
     * and write the same entries.
     */
    companion object {
        private const val SHARED_PREFERENCES_PREFIX_DISPLAYS = "aatkit_placement_"
        private const val SHARED_PREFERENCES_PREFIX_ADSPACES = "aatkit_adspaces_placement_"
        private const val MILLISECONDS_IN_MINUTE = 60 * 1000
        private const val ONE_HOUR: Long = 3600000
        private const val ONE_MONTH: Long = 19353600000L
        private const val RELOAD_DELAY_EXTRA_MARGIN = 500 // 0.5 seconds
    }
}
