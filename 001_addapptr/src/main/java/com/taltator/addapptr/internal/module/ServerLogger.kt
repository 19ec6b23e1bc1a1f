/*
 * Sends debug messages to the server for the events that the latest rules switch on.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo
import com.taltator.addapptr.internal.http.GetRequest

/**
 * Sends debug logs to the server for the events the rules switch on.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object ServerLogger {
    enum class Event {
        LOGLOAD
    }

    private var enabledEvents: Set<Event> = emptySet()
    private var logUrl: String? = null

    /**
     * Called with each rules download: the events it logs and where the logs go.
     */
    fun configure(events: Set<Event>, url: String?) {
        // Both are replaced on each call, so a download without a log address turns logging off.
        enabledEvents = events
        logUrl = url
    }

    /**
     * True only when the event is enabled and an address is known.
     */
    fun shouldLog(event: Event): Boolean = event in enabledEvents && logUrl != null

    fun log(message: String) {
        // Building the request with a listener argument sends it at once in the background; the
        // message travels as the "log" query parameter.
        logUrl?.let { GetRequest(it, hashMapOf("log" to message), null) }
    }
}
