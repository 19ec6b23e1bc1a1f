/*
 * Fans the app's resume and pause events out to registered listeners. The listeners are held in a
 * shared set, so adding one twice registers it once. Each notification works on a copy of the set,
 * so a listener may add or remove listeners while being called.
 */
package com.taltator.addapptr.internal.module

import androidx.annotation.RestrictTo

/**
 * Tells its listeners when the app's activity resumes and when the app is paused; fed by
 * AATKit.onActivityResume/onActivityPause.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object LifecycleHelper {
    interface Listener {
        /**
         * Default bodies let a listener implement only the event it needs.
         */
        fun onActivityResume() {}
        fun onAppPaused() {}
    }

    private val listeners = mutableSetOf<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Iterates a snapshot, so changes to the set during the calls do not break the loop.
     */
    fun onActivityResume() = listeners.toList().forEach { it.onActivityResume() }

    fun onAppPaused() = listeners.toList().forEach { it.onAppPaused() }
}
