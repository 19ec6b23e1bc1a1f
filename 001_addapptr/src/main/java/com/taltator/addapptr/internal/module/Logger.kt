/*
 * Sends the SDK's messages to logcat under one tag, filtered by userSetLogLevel. The plain log
 * methods always print, so callers check isLoggable first. The short v/d/i/w/e helpers do that
 * check themselves, then prefix the message with its source's class name through formatMessage.
 * The lambda overloads build the message only when the level passes.
 */
package com.taltator.addapptr.internal.module

import android.util.Log
import androidx.annotation.RestrictTo

/**
 * The SDK's logger: messages go to logcat under one tag, filtered by the level the user or the
 * server's debug options set.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
object Logger {
    private const val TAG = "AATKit"

    /**
     * Messages below this priority are dropped; Log.ASSERT silences all but assertions.
     */
    @JvmStatic
    var userSetLogLevel: Int = Log.WARN

    /**
     * For example, with the default Log.WARN, warnings and errors pass while info, debug and
     * verbose are dropped.
     */
    @JvmStatic
    fun isLoggable(priority: Int): Boolean = priority >= userSetLogLevel

    @JvmStatic
    fun log(priority: Int, message: String) {
        // Prints without checking the level.
        Log.println(priority, TAG, message)
    }

    @JvmStatic
    fun log(priority: Int, message: String, throwable: Throwable?) {
        // The stack trace, if any, is appended on a new line to the same log entry.
        Log.println(priority, TAG, message + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
    }

    /**
     * Prefixes the message with the simple name of the class that logs it.
     */
    @JvmStatic
    fun formatMessage(logSource: Any?, message: String): String {
        // A Class is named directly, so code without an instance can pass its class; null becomes
        // the SDK's name.
        val source = when (logSource) {
            null -> "AATKit"
            is Class<*> -> logSource.simpleName
            else -> logSource.javaClass.simpleName
        }
        return "[$source] $message"
    }

    private fun logIfLoggable(priority: Int, source: Any?, throwable: Throwable?, message: () -> String) {
        // The message lambda runs only when this check passes, which saves building strings that
        // are dropped.
        if (isLoggable(priority)) {
            log(priority, formatMessage(source, message()), throwable)
        }
    }

    /**
     * The String overloads are JvmStatic for Java callers; the lambda overloads defer building the
     * message.
     */
    @JvmStatic fun v(source: Any?, message: String) = logIfLoggable(Log.VERBOSE, source, null) { message }
    fun v(source: Any? = null, throwable: Throwable? = null, message: () -> String) = logIfLoggable(Log.VERBOSE, source, throwable, message)

    @JvmStatic fun d(source: Any?, message: String) = logIfLoggable(Log.DEBUG, source, null) { message }
    fun d(source: Any? = null, throwable: Throwable? = null, message: () -> String) = logIfLoggable(Log.DEBUG, source, throwable, message)

    @JvmStatic fun i(source: Any?, message: String) = logIfLoggable(Log.INFO, source, null) { message }
    fun i(source: Any? = null, throwable: Throwable? = null, message: () -> String) = logIfLoggable(Log.INFO, source, throwable, message)

    @JvmStatic fun w(source: Any?, message: String) = logIfLoggable(Log.WARN, source, null) { message }
    fun w(source: Any? = null, throwable: Throwable? = null, message: () -> String) = logIfLoggable(Log.WARN, source, throwable, message)

    @JvmStatic fun e(source: Any?, message: String) = logIfLoggable(Log.ERROR, source, null) { message }
    @JvmStatic fun e(source: Any?, message: String, throwable: Throwable?) = logIfLoggable(Log.ERROR, source, throwable) { message }
    fun e(source: Any? = null, throwable: Throwable? = null, message: () -> String) = logIfLoggable(Log.ERROR, source, throwable, message)
}
