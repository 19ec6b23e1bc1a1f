/*
 * Polls a view every 100 ms and tells the Delegate once the view has been more than half visible
 * for enough checks in a row. The constructor starts polling, and each check schedules the next
 * until the impression is reported or the delegate has expired. pause and resume stop and restart
 * polling, and destroy drops the view and delegate.
 */
package com.taltator.addapptr.internal.module

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
class ViewableImpressionTracker(
    delegate: Delegate,
    view: View
) {
    interface Delegate {
        fun hasExpired(): Boolean
        fun onViewableImpressionDetected()
    }

    companion object {
        private const val VISIBILITY_CHECK_DELAY = 100L
        private const val REQUIRED_VISIBLE_PERCENTAGE = 50
        /**
         * These values make REQUIRED_PASSED_VISIBILITY_CHECKS 1000 / 100 = 10 checks.
         */
        private const val REQUIRED_VISIBLE_TIME = 1000
        // number of consecutive successful checks needed to cover the required visible time
        private val REQUIRED_PASSED_VISIBILITY_CHECKS = REQUIRED_VISIBLE_TIME / VISIBILITY_CHECK_DELAY
    }

    private var delegate: Delegate? = delegate
    /**
     * All checks run on the creating thread's looper, or on the main looper if that thread has
     * none.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private var visibilityCheckScheduled: Boolean = false
    private var passedVisibilityChecks: Int = 0
    private var reportedImpression: Boolean = false

    private val checkVisibilityRunnable = Runnable {
        // The flag is cleared first so that checkImpression can post the next check.
        visibilityCheckScheduled = false
        checkImpression()
    }

    private var view: View? = view

    init {
        scheduleVisibilityCheck()
    }


    fun pause() {
        cancelVisibilityCheck()
    }

    fun resume() {
        // After destroy the view is null, so polling stays stopped.
        if (!reportedImpression && view != null) {
            scheduleVisibilityCheck()
        }
    }

    fun destroy() {
        cancelVisibilityCheck()
        view = null
        delegate = null
    }

    private fun scheduleVisibilityCheck() {
        // The flag keeps at most one check pending.
        if (!visibilityCheckScheduled) {
            visibilityCheckScheduled = true
            handler.postDelayed(checkVisibilityRunnable, VISIBILITY_CHECK_DELAY)
        }
    }

    private fun cancelVisibilityCheck() {
        handler.removeCallbacks(checkVisibilityRunnable)
        visibilityCheckScheduled = false
    }

    private fun checkImpression() {
        if (delegate?.hasExpired() == true) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "Ad has expired, viewable impression will not be counted."))
            }
            // Returning right after destroy ensures no further check is posted.
            destroy()
            return
        }

        val visibility = visiblePercentage(view)
        // The share must be strictly above 50: a 100x50 visible part of a 100x100 view gives 50,
        // which resets the streak.
        if (visibility > REQUIRED_VISIBLE_PERCENTAGE) {
            passedVisibilityChecks++
            if (passedVisibilityChecks >= REQUIRED_PASSED_VISIBILITY_CHECKS && !reportedImpression) {
                reportedImpression = true
                delegate?.onViewableImpressionDetected()
            }
        } else {
            passedVisibilityChecks = 0
        }

        if (!reportedImpression) {
            scheduleVisibilityCheck()
        }
    }

    private fun visiblePercentage(view: View?): Int {
        val visibleRect = Rect()
        if (view != null && view.isAttachedToWindow && view.visibility == View.VISIBLE) {
            if (!view.getGlobalVisibleRect(visibleRect)) {
                return 0
            }
            // Long products keep large areas from overflowing, and a zero total area returns 0
            // instead of dividing by zero.
            val visibleViewArea = visibleRect.height().toLong() * visibleRect.width().toLong()
            val totalViewArea = view.height.toLong() * view.width.toLong()
            if (totalViewArea <= 0) {
                return 0
            }
            return (100 * visibleViewArea / totalViewArea).toInt()
        }
        return 0
    }
}
