/*
 * Schedules a single Runnable on a main-looper Handler. start and stop share the running flag and
 * that Runnable, so each start leaves at most one run queued.
 */
package com.taltator.addapptr.internal.module

import android.os.Handler
import android.os.Looper
import androidx.annotation.RestrictTo

/**
 * Runs the action on the main looper after the interval. With repeating set it runs again every
 * interval until stopped; with startImmediately the first run comes without waiting.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class Timer(
    private val intervalMs: Long,
    private val action: () -> Unit,
    private val repeating: Boolean,
    private val startImmediately: Boolean
) {
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private val runnable = object : Runnable {
        override fun run() {
            // The flag stops a run that was posted but not cancelled from doing anything once stop
            // has been called.
            if (!running) return
            // The next run is posted before the action, so an action that calls stop also cancels
            // it. A one-shot timer clears running first, so its action may call start again.
            if (repeating) handler.postDelayed(this, intervalMs) else running = false
            action()
        }
    }

    fun start() {
        // Stopping first removes any queued run, so calling start twice does not queue two.
        stop()
        running = true
        handler.postDelayed(runnable, if (startImmediately) 0 else intervalMs)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(runnable)
    }

    fun destroy() = stop()
}
